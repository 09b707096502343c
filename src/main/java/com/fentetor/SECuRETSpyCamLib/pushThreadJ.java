package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Push thread: while the server is pushing, sends each new frame as a JPEG to the push server
 * (an HTTP POST). It sleeps until svrNotifyThrs wakes it for a new frame.
 */
public class pushThreadJ extends Thread {

	StreamingWebServer svr;
	String targetHost;
	int targetPort;

	pushThreadJ(StreamingWebServer svr, String targetHost, int targetPort) {
		this.svr = svr;
		this.targetHost = targetHost;
		this.targetPort = targetPort;
	}

	@Override
	public void run() {
		svr.vectThrs.add(this);
		try {
			while (svr.pushing) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// woken for a new frame
				}
				if (!svr.pushing)
					break;
				Bitmap bmp = svr.svrGetData();
				if (bmp != null)
					push(bmp);
			}
		} finally {
			svr.vectThrs.remove(this);
		}
	}

	void push(Bitmap bmp) {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 60, jpg);
		post(targetHost, targetPort, "image/jpeg", jpg);
	}

	// one HTTP POST to the push server; audsvr05 posts its sound the same way
	static void post(String host, int port, String contentType, ByteArrayOutputStream body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http", host, port, "/").openConnection();
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream os = conn.getOutputStream();
			body.writeTo(os);
			os.close();
			conn.getResponseCode();
		} catch (Exception e) {
			System.out.println("push " + e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
