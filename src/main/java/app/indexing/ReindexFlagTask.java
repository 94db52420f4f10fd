/*
 * Runs processNames then processContents on one IndexQuery, then sets the "fc", "dc", "fn" and
 * "dn" preferences to 1 and writes them synchronously.
 */
package app.indexing;

import android.content.SharedPreferences;

import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;
import com.cyverix.main.MainActivity;

public class ReindexFlagTask implements Runnable {
    private final IndexCallback host;

    public ReindexFlagTask(final IndexCallback host) {
        this.host = host;
    }
    public void run() {
        IndexQuery query = new IndexQuery();
        query.setHost(host);
        query.processNames();
        query.processContents();
        // The preferences are written only after both passes return; if either throws, none of
        // them change.
        final SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
        editor.putInt("fc", 1);
        editor.putInt("dc", 1);
        editor.putInt("fn", 1);
        editor.putInt("dn", 1);
        editor.commit();
    }
}
