/*
 * Tests audsvr05, which reads the microphone and streams it to TCP clients while also POSTing
 * audio to a push server. Robolectric's ShadowAudioRecord is fed a constant byte 7, paced at 20 ms
 * per read. The server is built on a free port with the push server's address, started, read from
 * by a client and then answered as an HTTP peer. After processExit the client stream must end and
 * the port must be bindable again.
 */
package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class audsvr05Test {

	@Test
	public void streamsMicrophoneToClientsAndPushServer() throws Exception {
		// the microphone's part: a steady byte 7, paced like a real one
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				Arrays.fill(buf, off, off + len, (byte) 7);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return len;
			}
		});
		ServerSocket pushServer = new ServerSocket(0);
		pushServer.setSoTimeout(5000);
		// Opening and closing a socket on port 0 yields a port number the system just handed out,
		// which audsvr05 can then bind.
		ServerSocket probe = new ServerSocket(0);
		final int port = probe.getLocalPort();
		probe.close();

		audsvr05 svr = new audsvr05(null, port, 8000, false, "127.0.0.1:" + pushServer.getLocalPort());
		// The constructor already holds the port, since a second instance fails before start is
		// ever called.
		assertThrows(IOException.class, () -> new audsvr05(null, port, 8000, false, ""));	// port taken
		svr.start();
		Socket client = new Socket("127.0.0.1", port);
		client.setSoTimeout(5000);
		assertEquals(7, client.getInputStream().read());
		// a second of sound (8000 samples) is posted to the push server
		Socket pushed = pushServer.accept();
		pushed.setSoTimeout(5000);
		DataInputStream post = new DataInputStream(pushed.getInputStream());
		assertEquals("POST / HTTP/1.1", post.readLine());
		int length = 0;
		// Headers end at the first empty line; "content-length:" is 15 characters long, so
		// substring(15) leaves the number.
		for (String line = post.readLine(); line.length() > 0; line = post.readLine())
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		// 8000 samples of 2 bytes each make 16000 bytes for one second.
		assertTrue(length >= 16000);
		byte[] body = new byte[length];
		post.readFully(body);
		assertEquals(7, body[length - 1]);
		// The reply lets the server's POST complete normally.
		pushed.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());

		svr.processExit();
		InputStream in = client.getInputStream();
		// Drains the buffered 7 bytes; the loop stops when read returns -1 because the server
		// closed the connection.
		while (in.read() == 7) {
		}
		// Binding succeeds only if processExit released the listening socket.
		new ServerSocket(port).close();	// the port is free again
		client.close();
		pushed.close();
		pushServer.close();
	}
}
