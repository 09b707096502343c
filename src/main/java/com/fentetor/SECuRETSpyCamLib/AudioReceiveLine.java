/*
 * Connects to a remote camera's audio port and plays the incoming 16-bit mono stream through a
 * SourceLine running on its own thread. The same bytes are written to a timestamped WAV file in
 * the captures folder, and each packet's peak drives the level view. start runs the connection on
 * a new thread. close may come from another thread at any time, and the object's monitor guards
 * socket, line, playThread and wave between the two.
 */
package com.fentetor.SECuRETSpyCamLib;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives a remote camera's sound and plays it through a SourceLine.
 */
public class AudioReceiveLine {

	volatile SourceLine line;

	private camtest01 ct;
	private String host;
	private int port, rate;
	private boolean debug, closed;
	private Socket socket;
	private Thread playThread;
	private RawToWave wave;	// the WAV capture of what arrives

	public AudioReceiveLine(camtest01 ct, String host, int port, int rate, boolean debug) {
		this.ct = ct;
		this.host = host;
		this.port = port;
		this.rate = rate;
		this.debug = debug;
	}

	public void start() {
		new Thread() {
			public void run() {
				receive();
			}
		}.start();
	}

	private void receive() {
		try {
			Socket s = new Socket(host, port);
			SourceLine sl = new SourceLine(this, debug);
			sl.open(rate);
			// Setup happens under the lock and checks closed, so a close that arrived while the
			// socket was still connecting makes this discard the new socket.
			synchronized (this) {
				if (closed) {
					s.close();
					return;
				}
				socket = s;
				line = sl;
				playThread = new Thread(sl);
				playThread.start();
				wave = new RawToWave(rate, 1);
				wave.open(Settings.getFolderPath(ct) + "audio_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".wav");
				wave.writeHeader(host);
			}
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] buf = new byte[512];	// even packets keep the 16-bit samples aligned
			// close nulls line to end the loop; a readFully blocked on the network ends instead
			// when close shuts the socket and it throws IOException.
			while (line != null) {
				in.readFully(buf);
				synchronized (this) {
					if (wave != null) wave.writePacket(buf, 0, buf.length);
				}
				sl.write(buf, 0, buf.length);
				showLevel(buf);
			}
		} catch (IOException e) {
			// A failed connect and a socket closed by close both land here, and the thread simply
			// exits.
			if (debug) System.out.println("debug AudioReceiveLine " + e);
		}
	}

	// peak of the little-endian 16-bit samples, 0..0x80 as the level views take it
	private void showLevel(byte[] buf) {
		int peak = 0;
		for (int i = 0; i + 1 < buf.length; i += 2)
			peak = Math.max(peak, Math.abs((short) ((buf[i] & 0xFF) | (buf[i + 1] << 8))));
		int level = peak >> 8;
		DrawView v = ct.levelView;
		if (v instanceof DrawViewLips)
			((DrawViewLips) v).doWaveLips(level);
		else if (v instanceof DrawViewBars)
			((DrawViewBars) v).doWaveBars(level);
	}

	public synchronized void close() {
		closed = true;
		line = null;
		if (playThread != null) playThread.interrupt();	// wakes SourceLine's waiting read
		try {
			if (socket != null) socket.close();
			if (wave != null) wave.close();
		} catch (IOException e) {
			if (debug) System.out.println("debug AudioReceiveLine close " + e);
		}
		// wave is nulled under the lock, so the receive loop skips the WAV write for any packet
		// still in flight.
		wave = null;
	}
}
