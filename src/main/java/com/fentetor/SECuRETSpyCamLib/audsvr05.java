/*
 * Reads 16-bit mono PCM from the microphone on a record thread and writes each buffer to every
 * connected client, while an accept thread adds new sockets to the synchronized clients Vector.
 * When a push server is set, the sound also collects in pushed and is posted once a second's worth
 * is held. processExit clears running and closes the server socket, which ends both loops. It then
 * waits briefly for the record thread and drops the remaining clients.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Live sound server: streams the microphone to every client on the audio port.
 */
public class audsvr05 {

	private ServerSocket server;
	private Vector<Socket> clients = new Vector<Socket>();
	private String pushHost;
	private int pushPort;
	private ByteArrayOutputStream pushed = new ByteArrayOutputStream();
	private int rate;
	private boolean debug;
	private volatile boolean running;
	private Thread recordThread;

	public audsvr05(camtest01 ct, int port, int rate, boolean debug, String pushServer) throws IOException {
		this.rate = rate;
		this.debug = debug;
		if (pushServer != null && pushServer.length() > 0) {
			// The push server is "host:port", with port 80 when none is given; a non-numeric port
			// throws out of the constructor before the server socket is bound.
			String[] hostPort = pushServer.split(":");
			pushHost = hostPort[0];
			pushPort = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 80;
		}
		server = new ServerSocket(port);
	}

	public void start() {
		running = true;
		new Thread() {
			public void run() {
				while (running) {
					try {
						Socket s = server.accept();
						s.setTcpNoDelay(true);
						clients.add(s);
					} catch (IOException e) {
						break;	// closed by processExit
					}
				}
			}
		}.start();
		recordThread = new Thread() {
			public void run() {
				record();
			}
		};
		recordThread.start();
	}

	private void record() {
		AudioRecord rec = null;
		try {
			// getMinBufferSize returns a negative error code on failure, which max turns into
			// 1024. AudioRecord gets an internal buffer twice the read size.
			int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1024);
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
			rec.startRecording();
			byte[] buf = new byte[size];
			while (running) {
				int n = rec.read(buf, 0, buf.length);
				if (n < 0) break;
				if (pushHost != null) {
					pushed.write(buf, 0, n);
					// rate * 2 bytes is one second at 2 bytes per sample, e.g. 8000 Hz posts every
					// 16000 bytes.
					if (pushed.size() >= rate * 2) push();
				}
				// Iterating a snapshot lets the accept thread add clients, and drop remove them,
				// while this loop runs.
				for (Socket s : clients.toArray(new Socket[0])) {
					try {
						s.getOutputStream().write(buf, 0, n);
					} catch (IOException e) {
						drop(s);
					}
				}
			}
		} catch (Exception e) {
			if (debug) System.out.println("debug audsvr05 record " + e);
		}
		// stop throws IllegalStateException if recording never started; release still runs.
		if (rec != null) {
			try { rec.stop(); } catch (IllegalStateException e) {}
			rec.release();
		}
	}

	// posts each second of sound to the push server, as pushThreadJ posts the frames there
	private void push() {
		pushThreadJ.post(pushHost, pushPort, "application/octet-stream", pushed);
		pushed.reset();
	}

	private void drop(Socket s) {
		clients.remove(s);
		try { s.close(); } catch (IOException e) {}
	}

	public void processExit() {
		running = false;
		try { server.close(); } catch (IOException e) {}
		try {
			// The join is bounded, so processExit returns even when a read is slow to finish.
			if (recordThread != null) recordThread.join(1000);	// the microphone is released
		} catch (InterruptedException e) {
		}
		for (Socket s : clients.toArray(new Socket[0]))
			drop(s);
	}
}
