package app.charset;

/**
 * Recognises UTF-8 for EncodingDetector: juniversalchardet's UTF-8 prober.
 */
public class Utf8Prober extends org.mozilla.universalchardet.prober.UTF8Prober {
}
