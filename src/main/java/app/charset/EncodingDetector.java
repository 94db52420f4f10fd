package app.charset;

import org.apache.commons.io.IOUtils;
import org.mozilla.universalchardet.UniversalDetector;
import org.mozilla.universalchardet.prober.CharsetProber;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Detects the charset of a document with the registered juniversalchardet probers: a byte order
 * mark decides first, then a prober that is sure, then the most confident one. When none is
 * confident enough, the answer is a charset named "void".
 */
public class EncodingDetector {
	private static final EncodingDetector INSTANCE = new EncodingDetector();
	private static final Charset UNKNOWN = new VoidCharset();

	private final List<CharsetProber> probers = new ArrayList<CharsetProber>();

	public static EncodingDetector getInstance() {
		return INSTANCE;
	}

	/** Adds a prober; one of the same kind that is already there is replaced. */
	public synchronized void registerProber(CharsetProber prober) {
		for (int i = 0; i < probers.size(); i++) {
			if (probers.get(i).getClass() == prober.getClass()) {
				probers.set(i, prober);
				return;
			}
		}
		probers.add(prober);
	}

	public synchronized Charset detectCharset(URL url) throws IOException {
		// The first 64 KB are enough to tell, and a large file is not read whole.
		byte[] data = new byte[65536];
		try (InputStream in = url.openStream()) {
			data = Arrays.copyOf(data, IOUtils.read(in, data));
		}
		String bom = UniversalDetector.detectCharsetFromBOM(data);
		if (bom != null) return forName(bom);

		CharsetProber best = null;
		for (CharsetProber prober : probers) {
			if (data.length == 0) break;
			prober.reset();
			CharsetProber.ProbingState state = prober.handleData(data, 0, data.length);
			if (state == CharsetProber.ProbingState.FOUND_IT) {
				return forName(prober.getCharSetName());
			}
			// A prober that ruled itself out, or has no guess, takes no part.
			if (state == CharsetProber.ProbingState.NOT_ME || prober.getCharSetName() == null) continue;
			if (best == null || prober.getConfidence() > best.getConfidence()) best = prober;
		}
		if (best != null && best.getConfidence() > UniversalDetector.MINIMUM_THRESHOLD) {
			return forName(best.getCharSetName());
		}
		return UNKNOWN;
	}

	private static Charset forName(String name) {
		return name != null && Charset.isSupported(name) ? Charset.forName(name) : UNKNOWN;
	}

	/** The undecided answer: a charset that only carries the name "void". */
	private static class VoidCharset extends Charset {
		VoidCharset() {
			super("void", null);
		}

		@Override
		public boolean contains(Charset cs) {
			return false;
		}

		@Override
		public CharsetDecoder newDecoder() {
			throw new UnsupportedOperationException("void");
		}

		@Override
		public CharsetEncoder newEncoder() {
			throw new UnsupportedOperationException("void");
		}
	}
}
