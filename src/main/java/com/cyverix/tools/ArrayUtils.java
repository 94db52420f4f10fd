package com.cyverix.tools;

import java.util.Collection;

/**
 * Converts the hit lists to arrays.
 */
public class ArrayUtils {

	/** String.valueOf of each element, in order. */
	public static String[] toArray(Collection<?> list) {
		String[] result = new String[list.size()];
		int i = 0;
		for (Object o : list) {
			result[i++] = String.valueOf(o);
		}
		return result;
	}

	/** Integer.parseInt of each element, in order. */
	public static int[] toIntArray(String[] values) {
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = Integer.parseInt(values[i]);
		}
		return result;
	}
}
