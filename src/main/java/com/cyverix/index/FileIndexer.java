/*
 * Builds and maintains Lucene indexes of files on device storage: a filename index whose documents
 * are tagged "fn", and content indexes tagged "fc" that go to a standard directory and a stemming
 * directory. Entry points such as rebuildIndex, updateIndex, indexAllFolders and indexPathInto
 * gather a file list, call setTotalCount, and pass the list to indexFilenames or indexContents.
 * Those two reuse one DocumentBuilder, whose fields are refilled for each file and added through a
 * writer from openWriter. The shared counters totalFiles, indexedCount and errorDialogCount drive
 * the progress text, the percent notifications and the limit on error dialogs, so setTotalCount
 * must run before each batch. Long runs acquire and release a wake lock through postToMainThread,
 * and extracted PDF and EPUB text is cached next to a ".error" marker that records failed
 * extractions.
 */
package com.cyverix.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverix.R;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.FileListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;
import com.cyverix.tools.ProgressNotifier;
import com.cyverix.tools.StorageUtils;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.PrefixQuery;
import org.xml.sax.SAXException;

public class FileIndexer {
	/**
	 * Denominator for the progress text and the percent notification; it is set only through
	 * setTotalCount and read by the indexing loops.
	 */
	private int totalFiles = 0;
	/**
	 * Number of files indexed so far. indexFilenames resets it on each call, but indexContents
	 * does not, so rebuildIndex can reset it once and let it grow across several directories.
	 */
	protected int indexedCount = 0;
	/**
	 * Number of error-report dialogs shown in the current batch; indexContents stops showing them
	 * at 5, and setTotalCount resets the count.
	 */
	private int errorDialogCount = 0;
	/**
	 * Receiver of status updates, and the Activity that dialogs, casts and system services rely
	 * on; setHost assigns it.
	 */
	protected IndexCallback host = null;
	
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Created while the instance is being constructed, when host is still null, so the context
	 * handed to the notifier is null.
	 */
	protected ProgressNotifier notifier = new ProgressNotifier((Context) host, false, R.drawable.ic_noti, 1);
	
	/**
	 * Set after the first DOC warning, so each FileIndexer instance shows that dialog once at
	 * most.
	 */
	private boolean docWarningShown = false;
	
	/**
	 * Holds a single Lucene Document whose Field objects are kept and overwritten for each file,
	 * so one instance can add many documents. init must run once before either fill method.
	 */
	private class DocumentBuilder {
		private org.apache.lucene.document.TextField contentsField;
		private org.apache.lucene.document.TextField fileContentsField;
		private org.apache.lucene.document.StringField filenameField;
		private org.apache.lucene.document.StringField titleField;
		private org.apache.lucene.document.StringField authorField;
		private org.apache.lucene.document.LongField modifiedField;
		private org.apache.lucene.document.LongField sizeField;
		private org.apache.lucene.document.Field typeField;
		
		private org.apache.lucene.document.Document document = new org.apache.lucene.document.Document();
		
		public DocumentBuilder() {
		}
		
		/**
		 * Adds every field to the document once; the fill methods later change only the field
		 * values. The contents field starts with a one-space reader because a reader-valued
		 * TextField needs a reader.
		 */
		private void init() {
			// The contents of this file.
			contentsField = new org.apache.lucene.document.TextField("contents", new StringReader(" "));
			document.add(contentsField);
			
			// Title and author, or the lowercased file name
			fileContentsField = new org.apache.lucene.document.TextField("filecontents", "", org.apache.lucene.document.Field.Store.NO);
			document.add(fileContentsField);
	    
			// The unique file identifier
			filenameField = new org.apache.lucene.document.StringField("filename", "", org.apache.lucene.document.Field.Store.YES);
			document.add(filenameField);
			
			// The file contents' last modification time
			modifiedField = new org.apache.lucene.document.LongField("modified", 0L,org.apache.lucene.document.Field.Store.YES);
			document.add(modifiedField);
			
			// Stored size in bytes, refilled from File.length() by both fill methods.
			sizeField = new org.apache.lucene.document.LongField("file_size", 0L,org.apache.lucene.document.Field.Store.YES);
			document.add(sizeField);
			
			// the index type: "fn" or "fc"
			typeField = new org.apache.lucene.document.Field("indextype", "", org.apache.lucene.document.TextField.TYPE_STORED);
			document.add(typeField);
			
			// title
			titleField = new org.apache.lucene.document.StringField("title", "", org.apache.lucene.document.Field.Store.YES);
			document.add(titleField);
			
			// author
			authorField = new org.apache.lucene.document.StringField("author", "", org.apache.lucene.document.Field.Store.YES);
			document.add(authorField);
		}
		
		public org.apache.lucene.document.Document getDocument() {
			return document;
		}
		
		/**
		 * Picks an extractor from the file extension: html, docx, xlsx, epub and pdf produce a
		 * text string, and any other extension is streamed as raw text in the charset from
		 * ShowBase.getTextCode. A directory gets no new reader, so only the metadata fields
		 * change. An extraction that yields no text becomes an IOException, which indexContents
		 * turns into an error-list entry.
		 */
		public void fillContents(File file) throws IOException {
		  String ext = org.apache.commons.io.FilenameUtils.getExtension(file.toString());
		  String title = "";
		  String author = "";
			
			if(!file.isDirectory()){
				Reader reader = null;
				boolean codeflag = true;
				if (ext.equalsIgnoreCase("html")) {
					codeflag = false;
					String text = null;
				  try {
						// If the SAX parse fails, the exception is printed, text stays null, and
						// the next line turns the failure into an IOException.
						text = app.xml.HtmlTextExtractor.extractText(org.apache.commons.io.FileUtils.readFileToString(file));
					} catch (SAXException e) {
						e.printStackTrace();
					}
					if (text == null) throw new IOException("Text is null.");
					reader = new StringReader(text);
				}
				if (ext.equalsIgnoreCase("docx")) {
					codeflag = false;
					String filename = file.toString();
				  app.office.DocxExtractor extractor = new app.office.DocxExtractor(filename);
				  String text = extractor.extractText();
				  // The "(docx)" suffix lets indexContents recognise this case, replace the
				  // message with a localized string and skip the error report.
				  if (text == null) throw new IOException("Text is null. (docx)");
					reader = new StringReader(text);
				}
				if (ext.equalsIgnoreCase("xlsx")) {
					codeflag = false;
					String filename = file.toString();
				  app.office.XlsxExtractor extractor = new app.office.XlsxExtractor(filename);
				  String text = extractor.extractText();
				  if (text == null) throw new IOException("Text is null.");
					reader = new StringReader(text);
				}
				if (ext.equalsIgnoreCase("epub")) {
				  codeflag = false;
					String text = extractText("epub", file);
					// extractText puts a "Title:<t> Author:<a>" header on the first line. For
					// example, with "Title:Dune Author:Herbert", ti=0 and au=11, so author is the
					// text from index 18, "Herbert", and title is the text from 6 to 11, "Dune "
					// with its trailing space. The else branch handles a header where the author
					// comes first.
					String header = text.substring(0, text.indexOf('\n'));
					int au = header.toLowerCase().indexOf("author:");
					int ti = header.toLowerCase().indexOf("title:");
					if (au > ti){
					  author = header.substring(au + 7, header.length());
					  title = header.substring(ti + 6, au);
					}
					else{
					  author = header.substring(au + 7, ti);
					  title = header.substring(ti + 6, header.length());
					}
					reader = new StringReader(text);				      
				}
				if (ext.equalsIgnoreCase("pdf")) {
					codeflag = false;
					
					String text = extractText("pdf", file);
					// extractText returns the sentinel "error" when a failure marker exists. The
					// message "pdf error." is what indexContents checks for when it reads the
					// cached failure details.
					if (text.equals("error")) {
						System.out.print("");
						throw new IOException("pdf error.");
					}
					if (text == null) throw new IOException("Text is null.");
					reader = new StringReader(text);
				}
				// True only when none of the extension branches above matched.
				if (codeflag) {					
					String filecode = ShowBase.getTextCode(file);
					FileInputStream inputStream = null;
					try {
						inputStream = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						throw e;
					}
					reader = new BufferedReader(new InputStreamReader(inputStream, filecode));
				}
				// Lucene reads this reader when the document is added, so the reader has to be set
				// before each addDocument.
				contentsField.setReaderValue(reader);
			}
			
			// For EPUB files this is the title and author; for other types both are empty, so the
			// field holds just a space.
			String totalstring = title + " " + author;
			fileContentsField.setStringValue(totalstring);
			filenameField.setStringValue(file.getCanonicalPath());
			modifiedField.setLongValue(file.lastModified());
			sizeField.setLongValue(file.length());
			typeField.setStringValue("fc");
			title = title == null? "" : title;
			titleField.setStringValue(title);
			author = author == null? "" : author;
			authorField.setStringValue(author);
		}
		
		/**
		 * Used for the filename index. The contents field is reset to a one-space reader so that
		 * no content reader from earlier use is added with this document. Example:
		 * "/sdcard/Notes.Final.TXT" is indexed in filecontents as "notes final txt".
		 */
		public void fillFilename(File file) throws IOException {
			// The dots are indexed as spaces, so the extension is a word of its own that the type
			// searches can find.
			fileContentsField.setStringValue(org.apache.commons.io.FilenameUtils.getName(file.getCanonicalPath().toLowerCase()).replace('.', ' '));
			filenameField.setStringValue(file.getCanonicalPath());
			modifiedField.setLongValue(file.lastModified());
			sizeField.setLongValue(file.length());
			typeField.setStringValue("fn");
			contentsField.setReaderValue(new StringReader(" "));
		}
	}
	
	/**
	 * Returns cached text when a cache file exists, and returns "error" when a ".error" marker
	 * sits beside it. Otherwise it runs the PDF or EPUB extractor and writes the result to the
	 * cache, so later calls skip extraction. For any other fileType, the text stays empty and that
	 * empty text is cached.
	 */
	public static String extractText(String fileType, File file) throws IOException {
		File path = ShowBase.getTextCacheFile(file);
		File error = new File(path.toString() + ".error");
		if (error.exists()) {
			return "error";
		}
		String text = "";
		if (path.exists()) {
			text = org.apache.commons.io.FileUtils.readFileToString(path);
		}
		else {
			if(fileType.equalsIgnoreCase("pdf")) {
				app.office.PdfExtractor pdfExtractor = new app.office.PdfExtractor(file);
				text = pdfExtractor.extractText();
			}
			if(fileType.equals("epub")) {
				app.office.EpubExtractor extractor = new app.office.EpubExtractor();
				extractor.parse(file, "epub");
		    // This header line is the one fillContents splits to get the title and author.
		    text = "Title:" + extractor.getTitle() + " Author:" + extractor.getAuthor() + "\n\n" + extractor.getText();
			}
			String filepath = org.apache.commons.io.FilenameUtils.getFullPath(path.toString());
			File filefolder = new File(filepath);
			
			if (filefolder.exists()) {
				// Before writing the new cache, removes every entry in the cache folder whose path
				// begins with that folder plus the source file's name, which clears older cache
				// files for the same name.
				File[] cachefiles = filefolder.listFiles();
				for (File cachefile : cachefiles) {
					String searchfilepath = org.apache.commons.io.FilenameUtils.getName(file.toString());

					if (cachefile.getAbsoluteFile().toString().startsWith(filepath + searchfilepath)) {
						cachefile.delete();
					}
				}
			}
			org.apache.commons.io.FileUtils.writeStringToFile(path, text);
		}
		return text;
	}
	
	/**
	 * Returns null after a toast if the index cannot be opened, so callers must check for null
	 * before searching.
	 */
	public static DirectoryReader openIndexReader(File index) {
		DirectoryReader reader = null;
		try {
			// When openIfChanged returns another reader, the first one is closed and replaced, so the caller
			// gets exactly one open reader, or null after an IOException.
			reader = DirectoryReader.open(FSDirectory.open(index));
			
			DirectoryReader reader2 = DirectoryReader.openIfChanged(reader);
			if (reader2 != null) {
				reader.close();
				reader = reader2;
			}
		} catch (IOException e) {
			e.printStackTrace();
			TextApp.showLongToast("Error! Rebuild index and try again.");
		}
		
		return reader;
	}
	
	/**
	 * Shows the failure and an editable note. Ok builds an ACTION_SENDTO mailto intent whose body
	 * holds the app version, the file path, the user's note and the stack trace. Skip closes the
	 * dialog and does nothing else.
	 */
	private void showErrorReport(String errMsg, String stacktrace, MainActivity activity, final String failedFilePath) {    
    LayoutInflater inflater = activity.getLayoutInflater();
    final View view = inflater.inflate(R.layout.report_error, null);
    TextView label = (TextView) view.findViewById(R.id.error_msg);
    final EditText editText = (EditText) view.findViewById(R.id.report_text);
    final String version = TextApp.getVersionName(activity);
    
    label.setText("Failed to index this file:\n" + failedFilePath + "\n(If possible, please attach this file. So I can test it and fix the error quickly.)\n\n" + errMsg);
		final Intent intent = new Intent(Intent.ACTION_SENDTO);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Report Errors");
		builder.setMessage("Submit a bug report by email");
		builder.setView(view);
		
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String body = version + "\nFailed to index this file:\n" + failedFilePath + "\n(If possible, please attach this file. So I can test it and fix the error quickly.)\n\n" + editText.getText().toString() + "\n\n" + stacktrace;
				intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"bugreports@mail.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, "Docsearch error message");
				intent.putExtra(Intent.EXTRA_TEXT, body);
				try {
					// The chooser is started from host, not from the activity parameter, so host
					// has to be a MainActivity.
					MainActivity activity = (MainActivity) host;
					activity.startActivity(Intent.createChooser(intent, "Send Error Message..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(MainActivity.app, "There are no email clients installed.", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
  }
	
	/**
	 * Probes all three index directories by opening a writer on each. openWriter returns null when
	 * the writer cannot be created, for example when another writer holds the lock, and that case
	 * is reported to the user as a running task. Every writer that did open is closed again, so
	 * the probe releases its locks.
	 */
	public boolean isBusy() {
		boolean result = false;
		IndexWriter filenameWriter = openWriter(MainActivity.app.prefStore.fileIndexDir);
		IndexWriter fastWriter = openWriter(MainActivity.app.prefStore.indexDir);
		IndexWriter fineWriter = openWriter(MainActivity.app.prefStore.stemIndexDir);
		
		if (filenameWriter == null || fastWriter == null || fineWriter == null) {
			String msg = "An index task is in progress, please try again in a few minutes.";
			TextApp.showMessageDialog(msg, (Activity) host, null);
			result = true;
		}
		
		try {
			if (filenameWriter != null) {
				filenameWriter.close();
			}
			if (fastWriter != null) {
				fastWriter.close();
			}
			if (fineWriter != null) {
				fineWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Gives the stored "modified" value of the document whose filename term matches exactly. It
	 * returns "0" when there is no match and null after an IOException, and updateIndex treats "0"
	 * as a new file and null as "skip this file".
	 */
	public String lookupModified(String fname, IndexSearcher isearcher) {
		String modified = null;
		try {
			Term sterm = new Term("filename", fname);
			org.apache.lucene.search.TermQuery query = new org.apache.lucene.search.TermQuery(sterm);
			TopDocs search_results = isearcher.search(query, 10);
			if (search_results.totalHits > 0) {
				modified = isearcher.doc(search_results.scoreDocs[0].doc).get("modified");
			} else {
				modified = "0";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return modified;
	}
	
	/**
	 * Indexes file names under each mounted storage root into the given writer. setTotalCount runs
	 * for each root, so the progress denominator restarts for each root, just as indexFilenames
	 * restarts indexedCount. There is a single commit after all roots; the caller still owns the
	 * writer and must close it.
	 */
	public void indexAllFolders(IndexWriter writer, boolean showProgress) {
		String[] roots = StorageUtils.getMountedPaths();
		if (roots == null) {
			Toast.makeText(TextApp.getAppContext(), "Read storage error!", Toast.LENGTH_LONG).show();
			return;
		}
		int totalcount = 0;
		int errorcount = 0;
		String errorlist = new String("");
		try {
			for(String root : roots){
				File dir = new File(root);
				List<File> fileList = MainActivity.app.listFilesRecursive(dir, true);
				int filecount = fileList.size();
				setTotalCount(filecount);
				String[] result;
				if (showProgress) {
					result = indexFilenames(fileList, writer, true);
				} else {
					result = indexFilenames(fileList, writer, false);
				}
				totalcount += filecount;
				// indexFilenames returns {errorCount, "0", errorList}; only the count and the list
				// are kept here.
				errorcount += Integer.parseInt(result[0]);
				errorlist += result[2];
			}
			if (showProgress) host.updateStatus("writing indexes...", "");
			writer.commit();			
			
			String totalnum = "Total:" + totalcount + " Error:" + errorcount;
			
			if (showProgress) host.updateStatus("Index task completed!(" + totalnum + ")", "");
			if (errorcount > 0) {
				TextApp.showMessageDialog("Error list:\n" + errorlist, (Activity) host, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans rootDir recursively for ".doc" files, with a case-insensitive match, and warns once
	 * per instance. The negative button stores help3=false, and rebuildIndex reads that value
	 * before it calls this method.
	 */
	public void warnAboutDocFiles(String rootDir)
	{
		if (docWarningShown)
			return;
		
		File dir = new File(rootDir);
		String extensions[] = { "*.doc" };
		org.apache.commons.io.filefilter.WildcardFileFilter filterExt = new org.apache.commons.io.filefilter.WildcardFileFilter(extensions, org.apache.commons.io.IOCase.INSENSITIVE);
		Collection<File> docFiles = org.apache.commons.io.FileUtils.listFiles(dir, filterExt, org.apache.commons.io.filefilter.DirectoryFileFilter.DIRECTORY);
		
		if (docFiles.size() > 0) {
			docWarningShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder((Activity) host);
			
			builder.setMessage("This folder contains old Microsoft Word document (DOC) file. This app doesn't support the DOC file type. Please consider converting DOC to new Microsoft DOCX format. You can try \"MultiDoc Converter\". It's a free batch converting tools for windows.");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
				}
			});
			builder.setNegativeButton(R.string.strNotShow, new DialogInterface.OnClickListener() { 
			  public void onClick(DialogInterface dialog, int id) {
			  	SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
					editor.putBoolean("help3", false); // value to store
					editor.commit();
			  }
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Indexes a single path only when it is in scope. Every path is in scope for the filename
	 * index. For a content index, the parent folder of the path must start with a configured
	 * index_dir followed by "/". Example: with "/sdcard/Books", "/sdcard/Books/a.pdf" passes, but
	 * "/sdcard/BooksOld/b.pdf" does not, because "/sdcard/BooksOld/" does not begin with
	 * "/sdcard/Books/".
	 */
	public void indexPath(String path, boolean dirOnly, File indexPath, boolean showProgress) {
		boolean inIndexedDir = false;
		if (indexPath.equals(MainActivity.app.prefStore.fileIndexDir)) {
			inIndexedDir = true;
		} else {
			String dirs[] = MainActivity.app.getExistingPrefList("index_dir");
			if (dirs == null) {
				return;
			}
			
			for (String dir : dirs) {
				if (org.apache.commons.io.FilenameUtils.getFullPath(path).indexOf(dir + "/") == 0) {
					inIndexedDir = true;
					break;
				}
			}
		}
		if (inIndexedDir) {
			indexPathInto(path, indexPath, dirOnly, showProgress);
		}
	}
	
	/**
	 * Fully re-indexes file contents from every configured index_dir. The first pass only counts
	 * matching files, so progress covers all the directories; the second pass indexes them. It
	 * returns {errors, seconds, errorList}, or null when no directories are configured; in that
	 * case it returns before the wake lock. The finally block releases the wake lock, reports the
	 * result and closes the writer, so the writer passed in must not be used after this call.
	 */
	public String[] rebuildIndex(IndexWriter writer) {
		String[] indexDirs = MainActivity.app.getExistingPrefList("index_dir");
		String[] aryResult = new String[] {"0", "0", ""};
		if (indexDirs == null) {
			TextApp.showMessageDialog(TextApp.getAppContext().getResources().getString(R.string.prog27), TextApp.getAppContext(), null);
			return null;
		}
		
		// The wake lock is created and released through postToMainThread, so the indexing itself runs off
		// that thread.
		FileListActivity.postToMainThread(new Runnable() {
			
			public void run() {
				powerManager = (PowerManager) ((Activity) host).getSystemService(Context.POWER_SERVICE);
		    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "docsearch:My Tag");
		    wakeLock.acquire();
			}
		});
		
		// help3 defaults to true, so the DOC warning appears until the user picks the "not show"
		// button.
		if(MainActivity.app.prefStore.prefs.getBoolean("help3", true)){
			final String[] dirs = indexDirs;
			FileListActivity.postToMainThread(new Runnable() {
				
				public void run() {
					for(String dir : dirs){
						warnAboutDocFiles(dir);
					}
				}
			});
		}
		
		try {
			String extensions[] = TextApp.getTextFilePatterns(MainActivity.app.prefStore.prefs);
			// Reset once for the whole run, so that indexedCount/totalFiles in indexContents stays
			// a percentage of all directories together.
			indexedCount = 0;
			int filecount = 0;
			for (String indexDir : indexDirs) {
				File dir = new File(indexDir);
				org.apache.commons.io.filefilter.WildcardFileFilter filterExt = new org.apache.commons.io.filefilter.WildcardFileFilter(extensions, org.apache.commons.io.IOCase.INSENSITIVE);
				Collection<File> filesToIndex = org.apache.commons.io.FileUtils.listFiles(dir, filterExt, org.apache.commons.io.filefilter.DirectoryFileFilter.DIRECTORY);
				filecount += filesToIndex.size();
			}
			int errorcount = 0;
			setTotalCount(filecount);
			String errorlist = new String("");
			
			double timecount = 0.0;
			for (String indexDir : indexDirs) {
				File dir = new File(indexDir);
				org.apache.commons.io.filefilter.WildcardFileFilter filterExt = new org.apache.commons.io.filefilter.WildcardFileFilter(extensions, org.apache.commons.io.IOCase.INSENSITIVE);
				Collection<File> filesToIndex = org.apache.commons.io.FileUtils.listFiles(dir, filterExt, org.apache.commons.io.filefilter.DirectoryFileFilter.DIRECTORY);
				String[] result = indexContents(filesToIndex, writer, true);
				errorcount += Integer.parseInt(result[0]);
				timecount += Double.parseDouble(result[1]);
				// Each directory's list starts on a new line, so even directories without errors
				// add a line break.
				errorlist += "\n" + result[2];
			}
			
			// Rounds the total to one decimal place, half up: for example, 12.35 seconds becomes
			// 12.4 and 12.34 becomes 12.3.
			BigDecimal bd = new BigDecimal(timecount);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			double roundTime = bd.doubleValue();
			
			aryResult[0] = String.valueOf(errorcount);
			aryResult[1] = String.valueOf(roundTime);
			aryResult[2] = errorlist;
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			FileListActivity.postToMainThread(new Runnable() {
				
				public void run() {
					wakeLock.release();
				}
			});
			
			String total = "Total:" + String.valueOf(totalFiles) + " Error:" +
					aryResult[0] + " Time:" + aryResult[1] + "s";
			host.updateStatus("Index task completed (" + total + ")", "");
			if (Integer.parseInt(aryResult[0]) > 0) {
				TextApp.showMessageDialog("Error list:\n" + aryResult[2], (Activity) host, null);
			}
			
			// Sends the final notification at 100 percent, even when errors occurred or an
			// exception stopped the loop.
			notifier.update("Index task completed", total, 100);
			
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		return aryResult;
	}
	
	/** IndexMonitor restarts the app while a content run has left this false. */
	protected static void setIndexComplete(boolean complete) {
		MainActivity.app.prefStore.prefs.edit().putBoolean("index_complete", complete).commit();
	}

	/**
	 * Removes a path, and anything under it, from each index that the "fn"/"fc" preferences enable
	 * (a value of 1). With dirOnly set, only the filename index is changed. For content indexes,
	 * the analyzer flags in EngListActivity choose which directories are affected.
	 */
	public void removeFromIndex(String path, boolean dirOnly) {
		int fileNameIndex = MainActivity.app.prefStore.prefs.getInt("fn", 0);
		int fileContentsIndex = MainActivity.app.prefStore.prefs.getInt("fc", 0);
		
		if (fileNameIndex == 1) {
			deleteDocs(path, MainActivity.app.prefStore.fileIndexDir);
		}
		
		if (dirOnly) return;
		
		if (fileContentsIndex == 1) {
			if (EngListActivity.standardAnalyzer) {
				deleteDocs(path, MainActivity.app.prefStore.indexDir);
			}
			if (EngListActivity.stemmingEnabled) {
				deleteDocs(path, MainActivity.app.prefStore.stemIndexDir);
			}
		}
	}
	
	/**
	 * Opens its own writer on indexPath and closes it in the finally block. No commit is called
	 * here; closing a Lucene 4.x IndexWriter commits pending changes, so the close is what saves
	 * these documents. A missing path returns early but still passes through the close.
	 */
	public void indexPathInto(String path, File indexPath, boolean dirOnly, boolean showProgress) {
		IndexWriter writer = null;
		String extensions[];
		try {
			writer = openWriter(indexPath);
			
			File file = new File(path);
			if (!file.exists()) return;
			
			Collection<File> filesToIndex = new ArrayList<File>();
			Collection<File> filesFound = new ArrayList<File>();
			
			if (file.isDirectory()) {
				// With dirOnly, only the directory's own entry is indexed, not its contents.
				if (dirOnly) {
					filesToIndex.add(file);
				} else {
					List<File> fileList = MainActivity.app.listFilesRecursive(file, true);
					filesToIndex.addAll(fileList);
				}
			} else {
				filesToIndex.add(file);
			}
			int filecount = filesToIndex.size();
			setTotalCount(filecount);
			
			boolean inIndexedDir = false;
			if (indexPath.equals(MainActivity.app.prefStore.fileIndexDir)) {
				inIndexedDir = true;
			}
			
			if (inIndexedDir) {
				indexFilenames(filesToIndex, writer, showProgress);
			} else {
				// For content indexes, keeps only files whose extension matches a configured
				// pattern, ignoring case. Example: "Notes.TXT" gives "*.TXT", which equals
				// "*.txt".
				for (File path1 : filesToIndex) {
					String fileExt = org.apache.commons.io.FilenameUtils.getExtension(path1.toString());
					extensions = TextApp.getTextFilePatterns(MainActivity.app.prefStore.prefs);
					
					boolean containFlag = false;
					for(String extension : extensions) {                          
						if (("*." + fileExt).equalsIgnoreCase(extension)) {
							containFlag = true;
							break;
						}
					}
					if (containFlag) {
						filesFound.add(path1);
					}
				}
				indexContents(filesFound, writer, showProgress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the exact filename term, then everything whose filename starts with the path plus
	 * "/". Example: "/sdcard/Books" removes "/sdcard/Books" and "/sdcard/Books/a.pdf" but keeps
	 * "/sdcard/BooksOld/b.pdf". The writer is opened and closed here, and the close saves the
	 * deletions.
	 */
	public void deleteDocs(String path, File indexPath) {
		File deleteFile = new File(path);
		IndexWriter writer = null;
		try {
			writer = openWriter(indexPath);
			writer.deleteDocuments(new Term("filename",deleteFile.toString()));
			
			Term term = new Term("filename", deleteFile.toString() + "/");
			PrefixQuery query = new PrefixQuery(term);
			writer.deleteDocuments(query);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//Indexing
	public String[] indexFilenames(Collection<File> filesToIndex, IndexWriter writer, boolean showProgress) {
		// Adds one filename document per file and does not commit; the caller has to commit or
		// close the writer. Failures are counted only for regular files, and result[1], the time
		// slot, is always "0".
		DocumentBuilder builder = new DocumentBuilder();
		builder.init();
		
		indexedCount = 0;
		String[] result = new String[3];
		result[0] = "0";
		result[1] = "0";
		result[2] = "";
		StringBuilder errorlist = new StringBuilder("");
		int errorcount = 0;
		
		for (File path : filesToIndex) {
			try {
				builder.fillFilename(path);
				writer.addDocument(builder.getDocument());
				indexedCount++;
				
				String title = "Indexing filenames...(" + String.valueOf(indexedCount);
				if (showProgress && host != null) {
					title += "/" + totalFiles + ")";
					host.updateStatus(title, "");
				}
			} catch (Exception e) {
				if (!path.isDirectory()) {
					errorcount++;
					errorlist.append(errorcount + " " + path.toString() + "\n\n");
				}
				e.printStackTrace();
			}
		}

		result[0] = String.valueOf(errorcount);
		result[1] = "0";
		result[2] = errorlist.toString();
		
		return result;
	}
	
	/**
	 * Adds one content document per file and commits after each one, so files indexed before a
	 * crash stay in the index. It returns {errorCount, elapsedSeconds, errorList}, and these are
	 * refreshed after every file; an empty collection gives {"0", "0", ""}. Directories are added
	 * but not counted in indexedCount.
	 */
	public String[] indexContents(Collection<File> filesToIndex, IndexWriter writer, boolean showProgress) {
		DocumentBuilder builder = new DocumentBuilder();
		builder.init();
		
		String[] result = new String[3];
		result[0] = "0";
		result[1] = "0";
		result[2] = "";
		
		StringBuilder errorlist = new StringBuilder("");
		int errorcount = 0;
		double timecount = 0.0;
		int before_percent = 0;
		
		for(File path: filesToIndex){
			Date start_date = new Date();
			try {
				String oName = path.toString();
				int last = oName.lastIndexOf(File.separator);
				String fileName = oName.substring(last + 1);
				
				// indexedCount + 1 is the number of the file about to be indexed, for example
				// "(3/40 report.pdf)" after two successes.
				String title = "Indexing file content....(" + String.valueOf(indexedCount + 1);
				title = title + "/" + totalFiles + " " + fileName +")";
				
				if(showProgress && host != null) {
					host.updateStatus(title, "");
				}
				builder.fillContents(path);
				writer.addDocument(builder.getDocument());
				writer.commit();
				
				if (!path.isDirectory()) {
					indexedCount++;
				}
				// Integer percent of totalFiles, for example 3*100/40 = 7. A notification is sent
				// only after a rise of at least 5 points, which limits how often the notification
				// updates.
				int percent = (indexedCount * 100) / totalFiles;
				if (percent - before_percent >= 5) {
				  notifier.update("Indexing file content...(" + percent + "%)", "", percent);
				  before_percent = percent;
				}
				
			} catch (Exception e) {
				// Password-protected PDFs, EOF parse errors and empty DOCX text are listed as
				// errors but do not open a report dialog.
				String message = e.getMessage();
				boolean reporterror = MainActivity.app.prefStore.prefs.getBoolean("report_error", true);
				
				if (e instanceof org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException) {
					message = "pdf file is password-protected";
					reporterror = false;
				}
				
				if ("Error: End-of-File, expected line".equals(message)) {
					reporterror = false;
				}
				if ("Text is null. (docx)".equals(message)) {
					Activity activity = (Activity) host;
					message = activity.getString(R.string.appmsg65);
					reporterror = false;
				}
				String stacktrace = org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e);
				String errMsg = message;
				
				boolean isPdfError = false;
				// This failure came from a cached marker, so the original message and stack trace
				// are read back by splitting the marker text on the separator token that writes it
				// further down.
				if ("pdf error.".equals(e.getMessage())) {
					isPdfError = true;
					String errorpath = ShowBase.getTextCacheFile(path).toString() + ".error";
					File file1 = new File(errorpath);
					if (file1.exists()) {
						try {
							String text = org.apache.commons.io.FileUtils.readFileToString(file1);
							String strArray[] = text.split("sssplitterrr");
							errMsg = strArray[0];
							stacktrace = strArray[1];
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				MainActivity activity = (MainActivity) host;
				// No more than 5 report dialogs per batch, and none when the report_error
				// preference is off.
				if (errorDialogCount < 5 && reporterror) {
					showErrorReport(errMsg, stacktrace, activity, path.toString());
					errorDialogCount++;
				}
				
				if (!path.isDirectory()) {
					errorcount++;
					errorlist.append(errorcount + " " + path.toString() + "(" + message + ")\n\n");
					
					String fileExt = org.apache.commons.io.FilenameUtils.getExtension(path.toString());
					// A new PDF failure leaves a marker file, so the next extractText call returns
					// "error" at once and does not extract again. Failures that already came from
					// a marker are skipped, so the original details are kept.
					if (fileExt.equalsIgnoreCase("pdf") && !isPdfError) {
						String pdfPath = ShowBase.getTextCacheFile(path).toString() + ".error";
						File file2 = new File(pdfPath);
				  	try {
				  		if (!file2.exists()) {
		  					org.apache.commons.io.FileUtils.writeStringToFile(file2, message + "sssplitterrr" + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
				  		}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
			    }
				}
				e.printStackTrace();
			}
			// Adds this file's time and rounds the running total to one decimal after each file,
			// so rounding happens at every step.
			timecount += TextApp.secondsSince(start_date);
			BigDecimal bd = new BigDecimal(timecount);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			timecount = bd.doubleValue();
			
			result[0] = String.valueOf(errorcount);
			result[1] = String.valueOf(timecount);
			result[2] = errorlist.toString();
		}
		return result;
	}
	
	/**
	 * Packs the enabled index directories at the front of a three-slot array and leaves the unused
	 * slots null. Example: fn=1, fc=1 and only stemming enabled gives [fileIndexDir, stemIndexDir,
	 * null].
	 */
	public File[] getEnabledIndexes() {
		File[] result = new File[3];
		int fileNameIndex = MainActivity.app.prefStore.prefs.getInt("fn", 0);
		int fileContentsIndex = MainActivity.app.prefStore.prefs.getInt("fc", 0);
		
		int pos = 0;
		if (fileNameIndex == 1) result[pos++] = MainActivity.app.prefStore.fileIndexDir;
		if (fileContentsIndex == 1 && EngListActivity.standardAnalyzer) result[pos++] = MainActivity.app.prefStore.indexDir;
		if (fileContentsIndex == 1 && EngListActivity.stemmingEnabled) result[pos++] = MainActivity.app.prefStore.stemIndexDir;
		
		return result;
	}
	
	public int getTotalCount() {
		return totalFiles;
	}
	
	/**
	 * Uses the stemming analyzer only for stemIndexDir and a LengthLimitedAnalyzer for every other
	 * directory, both with no stop words. It returns null when the IndexWriter cannot be created,
	 * for example when the index is locked; callers such as isBusy depend on that null.
	 */
	public IndexWriter openWriter(File indexPath) {
		NIOFSDirectory dir = null;
		IndexWriterConfig config = null;
		IndexWriter writer = null;
		try {
			dir = new NIOFSDirectory(indexPath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		org.apache.lucene.analysis.util.StopwordAnalyzerBase analyzer;
		if (indexPath.equals(MainActivity.app.prefStore.stemIndexDir)) {
			analyzer = new StemmingAnalyzer(Version.LUCENE_47, org.apache.lucene.analysis.util.CharArraySet.EMPTY_SET);
		} else {
			analyzer = new LengthLimitedAnalyzer(Version.LUCENE_47, org.apache.lucene.analysis.util.CharArraySet.EMPTY_SET);
		}
		
		config = new IndexWriterConfig(Version.LUCENE_47, analyzer);
		
		try {
			writer = new IndexWriter(dir, config);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer;
	}
	
	public void setHost(IndexCallback host) {
		this.host = host;
	}
	
	/**
	 * Also resets the error-dialog count, so each batch may show up to 5 reports again.
	 */
	public void setTotalCount(int value) {
		totalFiles = value;
		errorDialogCount = 0;
	}
	
	/**
	 * Incremental content update. A file with no indexed document is queued as new. A file whose
	 * on-disk modified time, compared as a string, is greater than the stored one has its old
	 * document deleted and is queued again. It returns the indexContents result, or null when no
	 * directories are configured or an exception occurs. The writer is not closed here, so the
	 * caller still owns it.
	 */
	public String[] updateIndex(IndexSearcher searcher, IndexWriter writer) {
		String modified;
		Collection<File> filesToIndex = new ArrayList<File>();
		String[] dirs = MainActivity.app.getExistingPrefList("index_dir");
		
		FileListActivity.postToMainThread(new Runnable() {
			
			public void run() {
				powerManager = (PowerManager) ((Activity) host).getSystemService(Context.POWER_SERVICE);
		    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "docsearch:My Tag");
		    wakeLock.acquire();
			}
		});
		
		try {
			if (dirs != null) {
				for (String indexDir : dirs) {
					File dir = new File(indexDir);
					String extensions[] = TextApp.getTextFilePatterns(MainActivity.app.prefStore.prefs);
			  	org.apache.commons.io.filefilter.WildcardFileFilter filterExt = new org.apache.commons.io.filefilter.WildcardFileFilter(extensions, org.apache.commons.io.IOCase.INSENSITIVE);
			  	Collection<File> files = org.apache.commons.io.FileUtils.listFiles(dir, filterExt, org.apache.commons.io.filefilter.DirectoryFileFilter.DIRECTORY);
			  	for (File file : files) {
			  		modified = Long.toString(file.lastModified());
			  		String filename = null;
			  		
			  		try {
			  			filename = file.getCanonicalPath();
			  		} catch (Exception e) {
			  			e.printStackTrace();
			  			continue;
			  		}
			  		String oldModified = lookupModified(filename, searcher);
			  		// null means the lookup failed with an IOException, so the file is neither
			  		// queued nor deleted.
			  		if (oldModified == null) continue;
			  		
			  		if (oldModified.equals("0")) {
			  			filesToIndex.add(file);
			  		} else {
			    		if (modified.compareTo(oldModified) > 0) {
			    			filesToIndex.add(file);
			    			// Through the open writer: a second writer would not get the lock.
			    			writer.deleteDocuments(new Term("filename", filename));
			    		}
			    	}
			  	}
				}
				
				int filecount = filesToIndex.size();
				setTotalCount(filecount);
				String[] result = indexContents(filesToIndex, writer, true);
				return result;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			// Always posts the release, including on the early exit when no directories are
			// configured.
			FileListActivity.postToMainThread(new Runnable() {
				
				public void run() {
					wakeLock.release();
				}
			});
		}
		return null;
	}
}
