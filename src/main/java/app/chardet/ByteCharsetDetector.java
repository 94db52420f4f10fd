package app.chardet;

import org.mozilla.universalchardet.CharsetListener;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the charset of a byte stream fed to it in pieces: juniversalchardet's UniversalDetector.
 */
public class ByteCharsetDetector extends UniversalDetector {

	public ByteCharsetDetector(CharsetListener listener) {
		super(listener);
	}

	/** The detected charset name after dataEnd; UTF-8 when the detector could not tell. */
	public String getCharset() {
		String charset = getDetectedCharset();
		return charset != null ? charset : "UTF-8";
	}

	/** Readies the detector for another stream. */
	public void release() {
		reset();
	}
}
