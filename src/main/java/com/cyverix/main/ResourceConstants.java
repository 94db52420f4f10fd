/*
 * Holds shared filename patterns, extensions per media type, help string ids and search mode rows
 * as interface constants. searchModes and the initialized field both read strings through
 * TextApp.getAppContext() when the interface initializes, so that context must exist before any
 * field here is first used.
 */
package com.cyverix.main;

import com.cyverix.R;

public interface ResourceConstants {
	public static final String[] documentPatterns = new String[]{"*.txt", "*.docx", "*.epub", "*.xlsx", "*.pdf"};
	public static final String[] videoExtensions = new String[]{"avi", "wmv", "asf", "3gp", "mpg", "mpeg", "rm", "rmvb", "mov", "qt", "flv", "mkv", "divx", "mp4"};
	public static final String[] audioExtensions = new String[]{"wma", "mp3", "wav", "ogg", "aac", "m4a", "dsd", "ape"};
	public static final String[] documentExtensions = new String[]{"txt", "docx", "doc", "csv", "pdf", "ppt", "rtf", "xls", "pptx", "ppsx", "xlsx", "odt", "ods", "odp"};
	public static final String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "bmp", "ico", "gif", "tif", "tiff"};
	public static final String[] archiveExtensions = new String[]{"arj", "zip", "7z", "tar", "jar", "rar", "gz", "apk"};

	static final int helpStringIds[] = new int[]{R.string.help03,R.string.help04,R.string.help09,R.string.help10,R.string.help11,R.string.help12,R.string.help13,R.string.help14};
     /**
      * Each row holds a mode key, its number as text and a label read from resources.
      */
     public static final String[][] searchModes = {
        {"standard", "0", TextApp.getAppContext().getString(R.string.prog011)},
        {"stemming", "1", TextApp.getAppContext().getString(R.string.prog012)},
	};
    
    /**
     * Assigning the result here makes initialize() run once, when the interface initializes.
     */
    static final boolean initialized = initialize();

    public static boolean initialize() {
        String indexPath = TextApp.getAppContext().getString(R.string.index01);
        String oldIndexPath = TextApp.getAppContext().getString(R.string.index02);
        
        return true;
    }
}
