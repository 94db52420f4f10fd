/*
 * Instances come from obtain, which takes one from a shared queue under a lock on POOL or creates
 * one, and go back through recycle, which clears the wrapped stream and the stored error. After a
 * read returns -1, a caller checks getException to tell a real end of stream from a failure. A
 * recycled instance has no stream, so it must not be used until obtain hands it out again. Close,
 * mark, reset and available still pass errors on from the wrapped stream.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import com.bumptech.glide.util.Util;

// Pooled wrapper that stores read and skip errors instead of throwing them.
public class PooledInputStream extends InputStream {
	/**
	 * Glide's queue helper with an initial capacity of 0.
	 */
	private static final Queue<PooledInputStream> POOL = Util.createQueue(0);

	/**
	 * Keeps the last read or skip error; later successful calls do not clear it, only recycle
	 * does.
	 */
	private IOException exception;
	private InputStream wrapped;

	PooledInputStream() {
	}
	
	public static PooledInputStream obtain(InputStream stream) {
		PooledInputStream pooledStream;
		synchronized (POOL) {
			pooledStream = POOL.poll();
		}

		if (pooledStream == null) {
			pooledStream = new PooledInputStream();
		}

		pooledStream.setStream(stream);
		return pooledStream;
	}
	

	@Override
	public int available() throws IOException {
		return wrapped.available();
	}
	
	public IOException getException() {
		return exception;
	}

	@Override
	public void close() throws IOException {
		wrapped.close();
	}

	public void recycle() {
		exception = null;
		wrapped = null;
		synchronized (POOL) {
			POOL.offer(this);
		}
	}

	void setStream(InputStream in) {
		wrapped = in;
	}
	

	@Override
	public void mark(int readlimit) {
		wrapped.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return wrapped.markSupported();
	}

	@Override
	public int read(byte[] buffer) {
		try {
			return wrapped.read(buffer);
		} catch (IOException e) {
			exception = e;
		}
		
		return -1;
	}

	@Override
	public synchronized void reset() throws IOException {
		wrapped.reset();
	}
	

	@Override
	public long skip(long byteCount) {
		try {
			return wrapped.skip(byteCount);
		} catch (IOException e) {
			exception = e;
		}
		
		// A failed skip reports 0 bytes skipped, so the error shows only through getException.
		return 0;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		try {
			return wrapped.read(buffer, offset, length);
		} catch (IOException e) {
			exception = e;
		}
		
		// A failed read looks like end of stream, so callers have to check getException.
		return -1;
	}

	@Override
	public int read() {
		try {
			return wrapped.read();
		} catch (IOException e) {
			exception = e;
		}
		
		return -1;
	}
}
