package app.io;

import org.apache.commons.io.FilenameUtils;

/**
 * Splits file paths, handing on to commons-io's FilenameUtils.
 */
public class PathUtils {

	/** "/a/b.txt" gives "/a/b". */
	public static String withoutExtension(String path) {
		return FilenameUtils.removeExtension(path);
	}

	/** "/a/b.txt" gives "/a/", with the trailing separator. */
	public static String parentPath(String path) {
		return FilenameUtils.getFullPath(path);
	}

	/** "/a/b.txt" gives "b". */
	public static String baseName(String path) {
		return FilenameUtils.getBaseName(path);
	}

	/** "/a/b.txt" gives "txt". */
	public static String extension(String path) {
		return FilenameUtils.getExtension(path);
	}
}
