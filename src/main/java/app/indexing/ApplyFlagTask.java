/*
 * Builds an IndexQuery bound to the callback host and calls applyFlags with the force value given
 * at construction.
 */
package app.indexing;

import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;

public class ApplyFlagTask implements Runnable {

	private final IndexCallback host;
    private final boolean force;

	public ApplyFlagTask(final IndexCallback host, final boolean force) {
		this.host = host;
        this.force = force;
	}
	public void run() {
		final IndexQuery query = new IndexQuery();
		query.setHost(host);
		query.applyFlags(force);
	}
}
