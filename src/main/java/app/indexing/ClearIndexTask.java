/*
 * Runs processContents on an IndexQuery tied to the host, then calls showResult with an empty
 * string once that call returns.
 */
package app.indexing;

import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;

public class ClearIndexTask implements Runnable {
    private final IndexCallback host;

    public ClearIndexTask(final IndexCallback host) {
        this.host = host;
    }

    public void run() {
        IndexQuery query = new IndexQuery();
        query.setHost(host);
        query.processContents();
        host.showResult("");
    }
}
