/*
 * Runs processNames, then processContents, on one shared IndexQuery, each only if its preference
 * ("fn" or "fc") equals 1.
 */
package app.indexing;

import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;
import com.cyverix.main.MainActivity;

public class ConditionalIndexTask implements Runnable {
	private final IndexCallback host;

	public ConditionalIndexTask(final IndexCallback host) {
		this.host = host;
	}
	public void run() {
		final int fn = MainActivity.app.prefStore.prefs.getInt("fn", 0);
		final int fc = MainActivity.app.prefStore.prefs.getInt("fc", 0);
		final IndexQuery query = new IndexQuery();
		query.setHost(host);
		// Missing keys read as 0, so with neither set nothing is processed.
		if(fn == 1){
			query.processNames();
		}
		if(fc == 1){
			query.processContents();
		}

	}
}
