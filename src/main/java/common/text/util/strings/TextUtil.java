package common.text.util.strings;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers.
 */
public class TextUtil {

	/** Strips any of chars from both ends of s. */
	public static String trimChars(String s, String chars) {
		return StringUtils.strip(s, chars);
	}
}
