/*
 * Wraps a stream expected to deliver contentLength bytes, counting each byte read and turning an
 * end of stream before that count into an IOException; callers create it with wrap.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FixedLengthInputStream extends FilterInputStream {
	private final long contentLength;
	private int readSoFar;
	
	FixedLengthInputStream(InputStream wrapped, long length) {
		super(wrapped);
		contentLength = length;
	}
	
	// Counts the bytes read and fails if the stream ends before the expected length.
	private int checkCount(int amount) throws IOException {
		// Example: with contentLength 100, after 60 bytes a -1 throws with "expected: 100, but
		// read: 60"; once 100 or more have been read, -1 passes through unchanged.
		if (amount >= 0) {
			readSoFar += amount;
		} else if (contentLength - readSoFar > 0) {
			throw new IOException("Failed to read all expected data, expected: " +  contentLength + ", but read: " + readSoFar);
		}
		
		return amount;
	}
	
	public static InputStream wrap(InputStream in, long length) {
		return new FixedLengthInputStream(in, length);
	}
	
	@Override
	public synchronized int available() throws IOException {
		// Reports the larger of the bytes still expected and what the wrapped stream has, e.g. 40
		// left and 0 available gives 40.
		return (int) Math.max(contentLength - readSoFar, in.available());
	}
	
	@Override
	public synchronized int read() throws IOException {
		return checkCount(super.read());
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		// Routing through the three-argument read keeps the byte counting in one place.
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public synchronized int read(byte[] buffer, int offset, int byteCount) throws IOException {
		return checkCount(super.read(buffer, offset, byteCount));
	}
}
