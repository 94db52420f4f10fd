package app.text;

import java.io.InputStream;

import lombok.SneakyThrows;

public final class AsciiCheck {
	/**
	 * 檢查inputstream都是ASCII ENCODE<br>
	 * 如果都是ASCII，則回傳true，反之回傳false
	 * @param is InputStream
	 * @return boolean
	 */
	@SneakyThrows
	public static boolean isAscii(InputStream is) {
		int c;
		while ((c = is.read()) != -1) {
			if (c > 127) {
				return false;
			}
		}
		return true;
	}
}
