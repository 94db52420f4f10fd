/*
 * Runs processNames on an IndexQuery, stores "fn" and "dn" as 1, and then calls showResult on the
 * host with an empty string.
 */
package app.indexing;

import android.content.SharedPreferences;

import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;
import com.cyverix.main.MainActivity;

public class ResetNameIndexTask implements Runnable{
    private final IndexCallback host;

    public ResetNameIndexTask(final IndexCallback host) {
        this.host = host;
    }
    public void run() {
        IndexQuery query = new IndexQuery();
        query.setHost(host);
        query.processNames();
        final SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
        editor.putInt("fn", 1);
        editor.putInt("dn", 1);
        // commit writes synchronously, so the flags are stored before the host is told.
        editor.commit();
        host.showResult("");
    }

}
