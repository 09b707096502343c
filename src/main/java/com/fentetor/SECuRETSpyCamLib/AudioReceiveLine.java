package com.fentetor.SECuRETSpyCamLib;

/**
 * Receives a remote camera's sound and plays it through a SourceLine.
 */
public class AudioReceiveLine {

	volatile SourceLine line;

	public AudioReceiveLine(camtest01 ct, String host, int port, int rate, boolean debug) {
	}

	public void start() {
	}

	public void close() {
		line = null;
	}
}
