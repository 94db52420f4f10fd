/*
 * Builds a report with IndexQuery.buildReport, passing the force value, and hands the resulting
 * string to the host's showResult.
 */
package app.indexing;

import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;

public class StatusReportTask  implements Runnable {
	private final IndexCallback host;
    private final boolean force;
	public StatusReportTask(final IndexCallback host, final boolean force) {
		this.host = host;
        this.force = force;
	}

	public void run() {
		final IndexQuery query = new IndexQuery();
		query.setHost(host);
        String out = query.buildReport(force);
        host.showResult(out);
	}
}
