/*
 * Calls processNames on a fresh IndexQuery, but only when the stored preference "fn" equals 1.
 */
package app.indexing;

import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;
import com.cyverix.main.MainActivity;

public class CleanNamesTask implements Runnable {
	private final IndexCallback host;

	public CleanNamesTask(final IndexCallback host) {
		this.host = host;
	}
	public void run() {
		final int fn = MainActivity.app.prefStore.prefs.getInt("fn", 0);
		// A missing "fn" reads as 0, so the task then does nothing.
		if(fn == 1){
			final IndexQuery query = new IndexQuery();
			query.setHost(host);
			query.processNames();
		}
		
	}
}
