package app.io;

import java.io.File;
import java.io.IOException;

/**
 * Reads whole files as text, handing on to commons-io.
 */
public class FileUtils {

	/** The file's text in the platform's default charset. */
	public static String readFile(File file) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(file);
	}

	/** The file's text in the named charset. */
	public static String readFileAs(File file, String charset) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(file, charset);
	}
}
