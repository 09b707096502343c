/*
 * Connects an AudioReceiveLine to a local ServerSocket that stands in for the remote sound source,
 * then sends it 4096 bytes of PCM. It checks three results: the bytes that reach the shadow
 * AudioTrack, the level bar drawn in the activity's DrawViewBars, and the WAV file left in the
 * captures folder after close. A second test builds a SourceLine at 1000 Hz and expects no track,
 * so its run loop has nothing to play.
 */
package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioReceiveLineTest {

	@Test
	public void playsRemoteSoundShowsLevelAndCapturesWave() throws Exception {
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Every write to any AudioTrack lands in played, so the silence the line writes first is
		// counted as well as the received sound.
		ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> played.write(bytes, 0, bytes.length));
		camtest01 ct = Robolectric.buildActivity(camtest01.class).get();
		ct.levelView = new DrawViewBars(ct, 100, 50, 100, 50, 0, 0xFFFFFFFF);
		// Port 0 takes any free port, and the 5 s timeout makes accept fail instead of hanging if
		// the line never connects.
		ServerSocket remote = new ServerSocket(0);
		remote.setSoTimeout(5000);

		AudioReceiveLine r = new AudioReceiveLine(ct, "127.0.0.1", remote.getLocalPort(), 8000, false);
		r.start();
		Socket s = remote.accept();
		byte[] pcm = new byte[4096];	// samples +-0x4000: level 0x40
		for (int i = 0; i < pcm.length; i += 2)
			pcm[i + 1] = (byte) (i % 4 == 0 ? 0x40 : 0xC0);
		s.getOutputStream().write(pcm);
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s, until the line exists and played holds the prefill plus all 4096
		// bytes.
		while ((r.line == null || played.size() < r.line.hardwareBufferSize + pcm.length) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// silence prefill, no more than the track's buffer holds before it plays, then the sound
		assertEquals(r.line.hardwareBufferSize + pcm.length, played.size());
		// Past the prefill, the played bytes must equal the sent PCM byte for byte.
		assertArrayEquals(pcm, Arrays.copyOfRange(played.toByteArray(), r.line.hardwareBufferSize, played.size()));
		// newest bar, at the right (x 70-79): yellow, half of the 30 px height (y 25-39)
		assertEquals(Color.YELLOW, ct.levelView.paintbuffer.getPixel(75, 30));
		// y 20 lies above the bar's top at 25, so it stays background black.
		assertEquals(Color.BLACK, ct.levelView.paintbuffer.getPixel(75, 20));

		// The WAV is read only after close, which is when its header sizes are expected to be
		// filled in.
		r.close();
		File[] waves = new File(Settings.getFolderPath(ct)).listFiles((d, n) -> n.endsWith(".wav"));
		assertEquals(1, waves.length);
		RandomAccessFile wav = new RandomAccessFile(waves[0], "r");
		byte[] head = new byte[44];
		wav.readFully(head);
		assertEquals("RIFF", new String(head, 0, 4));
		assertEquals("WAVEfmt ", new String(head, 8, 8));
		// 44 header bytes plus 4096 data bytes makes 4140.
		assertEquals(44 + pcm.length, wav.length());
		ByteBuffer sizes = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size at offset 4 counts everything after its first 8 bytes: 36 + 4096 = 4132.
		assertEquals(36 + pcm.length, sizes.getInt(4));
		// The data chunk size at offset 40 is the PCM length alone.
		assertEquals(pcm.length, sizes.getInt(40));
		wav.close();
		s.close();
		remote.close();
	}

	@Test
	public void unsupportedRateOpensNoTrackAndPlaysNothing() {
		// There is no activity and port 0, because only the rate check in open is exercised.
		SourceLine sl = new SourceLine(new AudioReceiveLine(null, "127.0.0.1", 0, 1000, false), false);
		sl.open(1000);
		assertNull(sl.audioTrack);
		sl.run();	// returns at once
	}
}
