package com.cyverix.index;

/**
 * The host of indexing work: FileIndexer, IndexQuery and the app.indexing tasks report to it.
 * Both methods may be called from the IndexService worker thread, so implementers post to the UI.
 */
public interface IndexCallback {
	/** Progress or status of the running task. */
	void updateStatus(String status, String detail);

	/** The outcome of a finished task; an empty message keeps the message shown. */
	void showResult(String message);
}
