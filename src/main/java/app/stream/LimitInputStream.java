/*
 * Caps the bytes that can be read or skipped after mark(readlimit) at that read limit, reporting
 * end of stream once it is used up; reset lifts the cap again.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitInputStream extends FilterInputStream {
	// Integer.MIN_VALUE means no mark is set and reads are unlimited.
	private int availableBytes = Integer.MIN_VALUE;

	public LimitInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Trims a request to the remaining budget, e.g. a request for 4096 with 10 left gives 10, and
	 * 0 left gives -1.
	 */
	private long allowedCount(long requestCount) {
		long allowed = requestCount;
		if (availableBytes == 0) {
			allowed = -1;
		} 
		
		else if (availableBytes != Integer.MIN_VALUE && allowed > availableBytes) {
			allowed = availableBytes;
		}
		
		return allowed;
	}

	private void updateRemaining(long amount) {
		// An end-of-stream result of -1 does not reduce the budget.
		if (availableBytes != Integer.MIN_VALUE && amount != -1) {
			availableBytes -= amount;
		}
	}
	

	@Override
	public int available() throws IOException {
		if (availableBytes == Integer.MIN_VALUE) {
			return super.available();
		}
		
		return Math.min(availableBytes, super.available());
	}

	@Override
	public void mark(int readlimit) {
		super.mark(readlimit);
		// Each mark starts a fresh budget, replacing any earlier one.
		availableBytes = readlimit;
	}
	

	@Override
	public int read() throws IOException {
		if (allowedCount(1) == -1) {
			return -1;
		}
		
		int result = super.read();
		updateRemaining(1);
		return result;
	}
	

	@Override
	public void reset() throws IOException {
		super.reset();
		availableBytes = Integer.MIN_VALUE;
	}
	

	@Override
	public long skip(long byteCount) throws IOException {
		long allowed = allowedCount(byteCount);
		if (allowed == -1) {
			// With the budget at zero this returns -1 without touching the wrapped stream.
			return -1;
		}
		
		long skipped = super.skip(allowed);
		updateRemaining(skipped);
		return skipped;
	}
	

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int allowed = (int) allowedCount(byteCount);
		if (allowed == -1) {
			return -1;
		}
		
		int result = super.read(buffer, byteOffset, allowed);
		updateRemaining(result);
		return result;
	}
}
