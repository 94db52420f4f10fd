package com.cyverix.index;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cyverix.main.EngListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;

/**
 * The indexing operations behind the app.indexing tasks: rebuilding the filename and content
 * indexes, the incremental update, and the check for and indexing of new files.
 */
public class IndexQuery extends FileIndexer {

	/**
	 * Rebuilds the filename index over every storage root.
	 */
	public void processNames() {
		// The writer is opened outside the try, so the finally block can always close it.
		IndexWriter writer = openWriter(MainActivity.app.prefStore.fileIndexDir);

		try {
			writer.deleteAll();
			indexAllFolders(writer, true);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs whether indexing finished or threw, so the writer is always closed.
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds each enabled content index from the index_dir folders.
	 */
	public void processContents() {
		setIndexComplete(false);
		try {
			for (File dir : getContentIndexes()) {
				IndexWriter writer = openWriter(dir);
				try {
					writer.deleteAll();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// rebuildIndex closes the writer, except when no folder is set and it returns null.
				if (rebuildIndex(writer) == null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			setIndexComplete(true);
		}
	}

	/**
	 * Adds new and changed files to each enabled content index. Returns {errors, seconds, error
	 * list} summed over the indexes, "0", "0.0", "" when nothing ran.
	 */
	public String[] processContentsWithSummary() {
		int errors = 0;
		double seconds = 0.0;
		String errorList = "";
		setIndexComplete(false);
		try {
			for (File dir : getContentIndexes()) {
				// openIndexReader has already told the user when the index cannot be read.
				DirectoryReader reader = openIndexReader(dir);
				if (reader == null) continue;
				IndexWriter writer = openWriter(dir);
				try {
					// Reset for each index, as updateIndex counts on from it.
					indexedCount = 0;
					// updateIndex returns null when no folder is set.
					String[] result = updateIndex(new IndexSearcher(reader), writer);
					if (result != null) {
						errors += Integer.parseInt(result[0]);
						seconds += Double.parseDouble(result[1]);
						errorList += result[2];
					}
				} finally {
					try {
						reader.close();
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			setIndexComplete(true);
		}
		BigDecimal bd = new BigDecimal(seconds).setScale(1, BigDecimal.ROUND_HALF_UP);
		return new String[] {String.valueOf(errors), String.valueOf(bd.doubleValue()), errorList};
	}

	/**
	 * Checks MediaStore for files added or changed since the last index update and stores the
	 * answer in has_new. Returns the message to show; without force it is empty when there is
	 * nothing new.
	 */
	public String buildReport(boolean force) {
		SharedPreferences prefs = MainActivity.app.prefStore.prefs;
		List<File> files = newFiles(lastUpdateTime(prefs), System.currentTimeMillis());
		prefs.edit().putBoolean("has_new", !files.isEmpty()).commit();
		if (!files.isEmpty()) {
			return files.size() + " new file(s) since the last index update";
		}
		return force ? "No new files since the last index update" : "";
	}

	/**
	 * Indexes the files added or changed since the last index update into every enabled index,
	 * appends the time of this update to lastDatabaseUpdateTime and clears has_new. Without force
	 * it runs only when has_new is set.
	 */
	public void applyFlags(boolean force) {
		SharedPreferences prefs = MainActivity.app.prefStore.prefs;
		if (!force && !prefs.getBoolean("has_new", false)) return;

		long now = System.currentTimeMillis();
		List<File> files = newFiles(lastUpdateTime(prefs), now);
		for (File file : files) {
			reindex(file.getPath());
		}

		// The first run stores one bare time, so a separator is added before the next one.
		String times = prefs.getString("lastDatabaseUpdateTime", "");
		if (!times.isEmpty() && !times.endsWith(",")) times += ",";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastDatabaseUpdateTime", times + now + ",");
		editor.putBoolean("has_new", false);
		editor.commit();
		if (host != null) host.showResult("Index updated (" + files.size() + " new file(s))");
	}

	/**
	 * Indexes a new or changed file into every enabled index. A changed file is already in the
	 * index, so its old entries go first.
	 */
	public void reindex(String path) {
		removeFromIndex(path, false);
		for (File index : getEnabledIndexes()) {
			if (index == null) break;
			indexPath(path, false, index, false);
		}
	}

	/**
	 * Files in MediaStore added or modified strictly between from and to, in milliseconds. A
	 * negative to means no upper bound. The cursor may be null.
	 */
	public static Cursor queryFiles(long from, long to) {
		if (to < 0) to = Long.MAX_VALUE;
		// MediaStore date_added and date_modified are in seconds, so both are divided by 1000, e.g.
		// 1,500,999 ms becomes 1500.
		long startTime = from / 1000;
		long endTime = to / 1000;
		// Both bounds are exclusive. A file qualifies if either its added or its modified time
		// falls strictly inside the window.
		String where = "((date_added>"+startTime +
		               " and date_added<"+endTime +
		               ") or (date_modified>" + startTime +
		               " and date_modified<" + endTime +
		               "))";
		return TextApp.getAppContext().getContentResolver()
				.query(MediaStore.Files.getContentUri("external"), null, where, null, null);
	}

	/** The existing regular files that queryFiles(from, to) lists. */
	private static List<File> newFiles(long from, long to) {
		List<File> files = new ArrayList<File>();
		Cursor cursor = queryFiles(from, to);
		if (cursor == null) return files;
		try {
			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			while (cursor.moveToNext()) {
				String data = cursor.getString(column);
				if (data != null && new File(data).isFile()) {
					files.add(new File(data));
				}
			}
		} finally {
			cursor.close();
		}
		return files;
	}

	/** The last time in the comma list lastDatabaseUpdateTime, 0 when there is none. */
	private static long lastUpdateTime(SharedPreferences prefs) {
		String[] times = prefs.getString("lastDatabaseUpdateTime", "0").split(",");
		return times.length == 0 || times[times.length - 1].isEmpty() ? 0 : Long.parseLong(times[times.length - 1]);
	}

	/** The content indexes the analyzer settings enable: the standard one, then the stem one. */
	private List<File> getContentIndexes() {
		List<File> dirs = new ArrayList<File>();
		if (EngListActivity.standardAnalyzer) dirs.add(MainActivity.app.prefStore.indexDir);
		if (EngListActivity.stemmingEnabled) dirs.add(MainActivity.app.prefStore.stemIndexDir);
		return dirs;
	}
}
