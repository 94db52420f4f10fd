/*
 * Runs the content pass when "fc" is 1 and reports its error count to the host, pauses three
 * seconds, then runs the name pass when "fn" is 1, all on one IndexQuery.
 */
package app.indexing;

import android.app.Activity;

import com.cyverix.R;
import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

public class IndexCompleteTask implements Runnable {
	private final IndexCallback host;

	public IndexCompleteTask(final IndexCallback host) {
		this.host = host;
	}
	public void run() {
		final int fn = MainActivity.app.prefStore.prefs.getInt("fn", 0);
		final int fc = MainActivity.app.prefStore.prefs.getInt("fc", 0);

		IndexQuery query = new IndexQuery();
		query.setHost(host);
		String msg = "";

		if (fc == 1) {
			final String[] summary = query.processContentsWithSummary();

			msg = TextApp.getAppContext().getString(R.string.index_updated);
			// With summary[0] = "3" the message gets "(error:3)" appended and summary[2] is shown
			// as the error list.
			if (Integer.valueOf(summary[0]) > 0) {
				msg += "(error:" + summary[0] + ")";

				// host must be an Activity for this cast.
				TextApp.showMessageDialog("Error list:\n" + summary[2], (Activity)host, null);
			}
			host.updateStatus(msg, "");
		}
		try {
			Thread.sleep(3000);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		if (fn == 1) {
			query.processNames();
		}

	}
}
