package app.charset;

/**
 * Recognises windows-1252 / Latin-1 for EncodingDetector: juniversalchardet's Latin1Prober, one shared
 * instance.
 */
public class Latin1Prober extends org.mozilla.universalchardet.prober.Latin1Prober {
	private static final Latin1Prober INSTANCE = new Latin1Prober();

	public static Latin1Prober getInstance() {
		return INSTANCE;
	}
}
