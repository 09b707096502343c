package com.fentetor.SECuRETSpyCamLib;

/**
 * Byte ring buffer between the network reader and SourceLine's thread.
 */
public class CircularBuffer {

	public CircularBuffer(int size) {
	}

	public int getSize() {
		return 0;
	}

	// timeout in ms; -1 waits until data arrives
	public int read(byte[] buf, int off, int len, int timeout) {
		return 0;
	}

	public int write(byte[] buf, int off, int len) {
		return 0;
	}

	public int bytesAvailableToWrite() {
		return 0;
	}

	public int bytesAvailableToRead() {
		return 0;
	}
}
