package com.cyverix.index;

import android.os.FileObserver;

/**
 * Watches one folder and keeps the enabled indexes in step with it: a created, written or
 * moved-in file is indexed again, a deleted or moved-out one is removed.
 */
public class FileWatcher extends FileObserver {
	private final String path;

	public FileWatcher(String path) {
		super(path, CREATE | CLOSE_WRITE | MOVED_TO | DELETE | MOVED_FROM);
		this.path = path;
	}

	@Override
	public void onEvent(int event, String name) {
		if (name == null) return;
		String file = path + "/" + name;
		IndexQuery indexer = new IndexQuery();
		switch (event & ALL_EVENTS) {
			case CREATE:
			case CLOSE_WRITE:
			case MOVED_TO:
				indexer.reindex(file);
				break;
			case DELETE:
			case MOVED_FROM:
				indexer.removeFromIndex(file, false);
				break;
		}
	}
}
