package com.fentetor.SECuRETSpyCamLib;

import java.io.IOException;

/**
 * Live sound server: streams the microphone to every client on the audio port.
 */
public class audsvr05 {

	public audsvr05(camtest01 ct, int port, int rate, boolean debug, String pushServer) throws IOException {
	}

	public void start() {
	}

	public void processExit() {
	}
}
