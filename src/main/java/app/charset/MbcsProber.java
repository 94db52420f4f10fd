package app.charset;

/**
 * Recognises multi-byte charsets (Shift_JIS, EUC-*, GB18030, Big5, UTF-8) for EncodingDetector: juniversalchardet's MBCSGroupProber, one shared
 * instance.
 */
public class MbcsProber extends org.mozilla.universalchardet.prober.MBCSGroupProber {
	private static final MbcsProber INSTANCE = new MbcsProber();

	public static MbcsProber getInstance() {
		return INSTANCE;
	}
}
