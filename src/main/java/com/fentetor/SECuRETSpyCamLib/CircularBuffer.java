package com.fentetor.SECuRETSpyCamLib;

/**
 * Byte ring buffer between the network reader and SourceLine's thread.
 */
public class CircularBuffer {

	private byte[] data;
	private int head, count;	// read position and bytes held

	public CircularBuffer(int size) {
		data = new byte[size];
	}

	public int getSize() {
		return data.length;
	}

	// timeout in ms; -1 waits until data arrives
	public synchronized int read(byte[] buf, int off, int len, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		try {
			while (count == 0) {
				long wait = end - System.currentTimeMillis();
				if (timeout < 0) wait = 0;	// wait(0) waits for a write
				else if (wait <= 0) break;
				wait(wait);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();	// the reader is being stopped: return what is held
		}
		int n = Math.min(len, count);
		int first = Math.min(n, data.length - head);
		System.arraycopy(data, head, buf, off, first);
		System.arraycopy(data, 0, buf, off + first, n - first);
		head = (head + n) % data.length;
		count -= n;
		return n;
	}

	// writes what fits and returns that count; the producer checks bytesAvailableToWrite
	public synchronized int write(byte[] buf, int off, int len) {
		int n = Math.min(len, data.length - count);
		int tail = (head + count) % data.length;
		int first = Math.min(n, data.length - tail);
		System.arraycopy(buf, off, data, tail, first);
		System.arraycopy(buf, off + first, data, 0, n - first);
		count += n;
		notifyAll();
		return n;
	}

	public synchronized int bytesAvailableToWrite() {
		return data.length - count;
	}

	public synchronized int bytesAvailableToRead() {
		return count;
	}
}
