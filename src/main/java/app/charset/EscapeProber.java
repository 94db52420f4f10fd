package app.charset;

/**
 * Recognises escape-sequence charsets (ISO-2022-*, HZ) for EncodingDetector: juniversalchardet's EscCharsetProber, one shared
 * instance.
 */
public class EscapeProber extends org.mozilla.universalchardet.prober.EscCharsetProber {
	private static final EscapeProber INSTANCE = new EscapeProber();

	public static EscapeProber getInstance() {
		return INSTANCE;
	}
}
