package app.stream;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Queue factory for the stream pools.
 */
class QueueUtil {

	static <T> Queue<T> createQueue(int size) {
		return new ArrayDeque<T>(size);
	}
}
