/*
 * Checks an 8-byte CircularBuffer. write returns how many bytes it accepted and read returns how
 * many it gave. read's last argument is a wait in ms, where -1 waits until data arrives.
 */
package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CircularBufferTest {

	@Test
	public void wrapsAroundAndWritesWhatFits() {
		CircularBuffer cb = new CircularBuffer(8);
		byte[] out = new byte[8];
		assertEquals(6, cb.write(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6));
		assertEquals(6, cb.read(out, 0, 8, 0));
		// After 6 bytes are written and read back, all 8 slots are free, so 8 of the 10 bytes fit
		// by wrapping past the end.
		assertEquals(8, cb.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 0, 10));
		assertEquals(0, cb.bytesAvailableToWrite());
		assertEquals(8, cb.read(out, 0, 8, 0));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, out);
		assertEquals(0, cb.read(out, 0, 8, 50));	// timed out empty
	}

	@Test
	public void waitingReadWakesWhenAnotherThreadWrites() {
		final CircularBuffer cb = new CircularBuffer(8);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				cb.write(new byte[] {9}, 0, 1);
			}
		}.start();
		byte[] out = new byte[8];
		// The read waits with no limit and returns when the other thread writes after 100 ms.
		assertEquals(1, cb.read(out, 0, 8, -1));
		assertEquals(9, out[0]);
	}
}
