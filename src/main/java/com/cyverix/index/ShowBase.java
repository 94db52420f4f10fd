/*
 * Holds a document's text and the hits found in it, and carries both between Android components as
 * a Parcelable. The constructors fill contentString from a String or by extracting a File's text,
 * choosing an extractor by extension or, for plain text, by a detected charset. Subclasses call
 * determinePos once per match; it records the offsets and a surrounding snippet in the lists.
 * list2Array then copies the lists into the public arrays that writeToParcel sends. set_shareSp
 * must be called before determinePos.
 */
package com.cyverix.index;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import app.xml.HtmlTextExtractor;
import app.charset.EncodingDetector;
import app.charset.EscapeProber;
import app.charset.Latin1Prober;
import app.charset.MbcsProber;
import app.charset.Utf8Prober;
import com.cyverix.main.TextApp;
import com.cyverix.tools.ArrayUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.mozilla.universalchardet.UniversalDetector;
import app.office.DocxExtractor;
import app.office.XlsxExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class ShowBase implements Parcelable {
	protected Activity activity;
	private SharedPreferences local_shareSp;
	/**
	 * curHit starts at -1 and is not changed here; list2Array sets maxHit to the number of
	 * snippets.
	 */
	public int curHit = -1, maxHit = 0;
    /**
     * bl and el hold each hit's start and end in contentString, in the order found. bl2 and el2
     * hold the same offsets within the matching snippet in al.
     */
    protected ArrayList<Integer> bl = new ArrayList<Integer>();	//引用位置
    protected ArrayList<Integer> el = new ArrayList<Integer>();
    protected ArrayList<Integer> bl2 = new ArrayList<Integer>();	// match offsets inside the snippet
    protected ArrayList<Integer> el2 = new ArrayList<Integer>();
    protected ArrayList<String> al = new ArrayList<String>();
    public String contentString;
    public String[] subAlist;
    public int[] abl;
    public int[] ael;
	public int[] abl2;
    public int[] ael2;
    public static Parcelable.Creator<ShowBase> CREATOR = new Parcelable.Creator<ShowBase>(){
		@Override
		public ShowBase createFromParcel(Parcel in) {
			return new ShowBase(in);
		}

		@Override
		public ShowBase[] newArray(int size) {
			return new ShowBase[size];
		}
	};
	
    public  ShowBase() {}
    
    public <T>ShowBase(T object) {
        // Other object types leave contentString null. If extraction throws, the message is shown
        // and contentString stays null, so the find methods return at once.
        if(object instanceof String){
        	contentString = (String) object;
        }
        if (object instanceof File) {
        	try {
				contentString = extractFile((File)object);
			} catch (Exception e) {
				TextApp.showMessageDialog(e.getMessage(), activity, null);
				e.printStackTrace();
			}
        }
	}
    
    /**
     * Reads the fields in the order writeToParcel writes them. The preferences and hit lists are
     * not carried, so set_shareSp must be called again before determinePos.
     */
    public ShowBase(Parcel source) {
    	curHit = source.readInt();
    	maxHit = source.readInt();
    	contentString = source.readString();
    	subAlist = source.createStringArray();
    	abl = source.createIntArray();
        ael = source.createIntArray();
        abl2 = source.createIntArray();
        ael2 = source.createIntArray();
	}

	/**
	 * Maps a file to a cache path under the app's files/pdf directory that mirrors the file's full
	 * path and adds .mtime.size, so a changed file gets a new name. E.g. /sdcard/a.pdf modified at
	 * 1000 with 20 bytes maps to files/pdf/sdcard/a.pdf.1000.20.
	 */
	public static File getTextCacheFile(File file) {
		String mtime = ".".concat(Long.toString(file.lastModified()))
				.concat(".").concat(Long.toString(file.length())); // 版本搭配 mtime
																	// & file
																	// size

		// if file name is too long, do cutoff
		String status = FilenameUtils.removeExtension(file.toString()).concat(mtime);
		// The base name is shortened by the excess over 90, to nothing when the excess is longer
		// than the name.
		if (status.length() > 90) {
			// The parent path counts toward the 90, but only the base name is cut. E.g. an excess
			// of 10 turns abcdefghijkl into ab, and a long parent path can keep the result above
			// 90.
			int diff = (status.length() - 90);
			String parent = FilenameUtils.getFullPath(file.toString()); // 父檔案路徑
			String name = FilenameUtils.getBaseName(file.toString());
			String extension = FilenameUtils.getExtension(file.toString()); // 副檔名
			name = name.substring(0, Math.max(0, name.length() - diff));
			file = new File(parent + name + "." + extension);
		}

		File fsParent = TextApp.getAppContext().getFilesDir(); // /data/data/包名/files/
		File dirPdf = new File(fsParent.getPath(), "pdf"); // /data/data/包名/files/pdf
		File dirCache = new File(dirPdf + file.toString());
		// Use the path name in file to distinguish between files
		// with same name and created in different folders
		File ftxt = new File(dirCache.toString().concat(mtime)); // 路徑 + 名 + 版本

		return ftxt;
	}

	/**
	 * Extensions are matched case-insensitively. Anything other than html, docx, xlsx, epub or pdf
	 * is read as text in the charset from getTextCode.
	 */
	public static String extractFile(File file)
	throws IOException, SAXException
	{
		String pathName = file.toString(), extractedText = null;
		String fileExtension = FilenameUtils.getExtension(pathName);
		boolean doReadFileAs = true;
		
		if (fileExtension.equalsIgnoreCase("html")) {
			// Read in the platform default charset, not a detected one.
			String html = FileUtils.readFileToString(file);
			String ret = HtmlTextExtractor.extractText(html);
			StringBuilder sb = new StringBuilder();
			boolean newLine = false;
			int totalNewLine = 0;
			for (int i = 0; i < ret.length(); i++) {
				// After a newline, further newlines, carriage returns, tabs and spaces are skipped
				// and the newlines counted. The next other character gets one newline before it,
				// or two if two or more were seen. E.g. "a\n \n\n b" becomes "a\n\nb"; whitespace
				// after the last newline is dropped.
				if (ret.charAt(i) == '\n' && newLine == false) newLine = true;
				if (newLine) {
					if (ret.charAt(i) == '\n' || ret.charAt(i) == '\r' || ret.charAt(i) == '\t' || ret.charAt(i) == ' ') {		// new line(1) clean
						if (ret.charAt(i) == '\n') totalNewLine++;
						continue;
					} else {
						if (totalNewLine < 2) sb.append('\n');
						else sb.append("\n\n");
						sb.append(ret.charAt(i));
						newLine = false;
						totalNewLine = 0;
					}
				} else {
					sb.append(ret.charAt(i));
				}
			}
			extractedText = sb.toString();
			doReadFileAs = false;
		}
		
		if (fileExtension.equalsIgnoreCase("docx")) {
			DocxExtractor docx = new DocxExtractor(pathName);
			extractedText = docx.extractText();
			doReadFileAs = false;
		}
		
		if (fileExtension.equalsIgnoreCase("xlsx")) {
			XlsxExtractor xlsx = new XlsxExtractor(pathName);
			extractedText = xlsx.extractText();
			if (extractedText == null) extractedText ="";
			doReadFileAs = false;
		}
		
		if (fileExtension.equalsIgnoreCase("epub")) {
			extractedText = FileIndexer.extractText("epub", file);
			doReadFileAs = false;
		}
		
		if (fileExtension.equalsIgnoreCase("pdf")) {
			extractedText = FileIndexer.extractText("pdf", file);
			doReadFileAs = false;
		}
		
		if(doReadFileAs == true){
			String sc = getTextCode(file);
			extractedText = FileUtils.readFileToString(file,sc);		
		}
		
		if (extractedText == null) extractedText = "";
		
		return extractedText;
	}
	
	/**
	 * Tries the probers first and falls back to UniversalDetector. The result is null only when
	 * both fail to read the file.
	 */
	public static String getTextCode(File file){
		String charset = null;
		
		EncodingDetector detector = EncodingDetector.getInstance();
		detector.registerProber(new Utf8Prober());
		detector.registerProber(EscapeProber.getInstance());
		detector.registerProber(Latin1Prober.getInstance());
		detector.registerProber(MbcsProber.getInstance());

		URL url = null;
		try {
			url = file.toURI().toURL();
			charset = detector.detectCharset(url).name();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// "void" means the detector could not tell the charset, and null that it could not read the file
		if(charset == null || charset.equals("void")) {
			charset = getTextCode2(file);
		}
		
		return charset;
	}

	public static String getTextCode2(File file){
		String charset = null;
        FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
	        BufferedInputStream bis = new BufferedInputStream(fis);

	        byte[] buf = new byte[1024];
	        int len = 0;
	        
	        UniversalDetector mCharsetDetector = new UniversalDetector(null);
	        while ((len = bis.read(buf)) != -1 && !mCharsetDetector.isDone()) {
	            mCharsetDetector.handleData(buf, 0, len);
	        }
	        // dataEnd must come before getDetectedCharset so the detector settles on a result.
	        mCharsetDetector.dataEnd();
	        // UTF-8 is used when nothing was detected.
	        charset = org.apache.commons.lang3.StringUtils.defaultString(mCharsetDetector.getDetectedCharset(), "UTF-8");
	        mCharsetDetector.reset();
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(fis);
		}

        return charset;
	}
	
    /**
     * Records a hit from bp to ep with a snippet of about sent_length characters on each side,
     * widened outward to the nearest space, comma, period, newline or CJK character. A hit is
     * skipped when the first hit recorded at bp has the same end.
     */
    public void determinePos(int bp, int ep, int len) {
    	String temp_sentence_length = local_shareSp.getString("sent_length", "50");
    	int max_senlen =300;
    	// The preference is clamped to 10..300; a non-numeric value throws NumberFormatException.
    	int sent_len = Math.min(max_senlen, Math.max(10, Integer.valueOf(temp_sentence_length)));
    	
    	char[] D_brk = {' ', ',', '.', '\n'};
        char ca;
        
        int start = bp - sent_len;
        int offset;		// distance from start to bp
        if (start < 0) {
            start = 0;
            offset = bp;
        } else {
            offset = sent_len;
        }
        int i = bl.indexOf(bp);
        if (i >= 0) {
            if (el.get(i).equals(ep)) {
                return;
                
            }
        }
        bl.add(bp);
        el.add(ep);
        int back = 0;
        // Walks left from start to the first break character, and back-- then makes start - back
        // the character after it, or 0 when none is found. E.g. with start 15, letters at 15 and
        // 14 and a space at 13, back ends at 1 and the snippet starts at 14.
        while (start - back >= 0) {
            ca = contentString.charAt(start - back);
            if (ca == D_brk[0] || ca == D_brk[1] || ca == D_brk[2]
            		|| TextApp.isCjkChar(ca)
            		|| ca == D_brk[3])
                break;
            back++;
        }
        back--;		// end of D_break

        int end = ep + sent_len;
        if (end > len) {
            end = len;
        }
        while (end < len) {
            ca = contentString.charAt(end);
            if (ca == D_brk[0] || ca == D_brk[1] || ca == D_brk[2]
            		|| TextApp.isCjkChar(ca)
            		|| ca == D_brk[3])
                break;
            end++;
        }
        // offset + back is bp minus the snippet start, e.g. bp 25, start 15 and back 1 give 11. It
        // is clamped at 0 for a snippet that starts past bp.
        int start_tmp = Math.max(offset+back, 0);
        bl2.add(start_tmp);
        el2.add(offset+(ep-bp)+back);
        
        String s = contentString.substring(start - back, end);
        // Each line break becomes one space, so the snippet keeps its length and bl2/el2 stay
        // valid.
        s = s.replaceAll("\\r|\\n", " ");	//replace
        al.add(s);
    }

    /**
     * When there are no hits only maxHit changes, to 0, and the arrays keep their previous values,
     * null at first.
     */
    public void list2Array() {	// assign bl, el
        String[] t;
        maxHit = al.size();
        if (al.size() > 0) {
            subAlist = ArrayUtils.toArray(al);
            t = ArrayUtils.toArray(bl);
            abl = ArrayUtils.toIntArray(t);
            t = ArrayUtils.toArray(el);
            ael = ArrayUtils.toIntArray(t);
            t = ArrayUtils.toArray(bl2);
            abl2 = ArrayUtils.toIntArray(t);
            t = ArrayUtils.toArray(el2);
            ael2 = ArrayUtils.toIntArray(t);
        }
    }

    public void set_shareSp(SharedPreferences shareSp) {
        this.local_shareSp = shareSp;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(curHit);
    	dest.writeInt(maxHit);
    	dest.writeString(contentString);
    	dest.writeStringArray(subAlist);
    	dest.writeIntArray(abl);
    	dest.writeIntArray(ael);
    	dest.writeIntArray(abl2);
    	dest.writeIntArray(ael2);
	}
}
