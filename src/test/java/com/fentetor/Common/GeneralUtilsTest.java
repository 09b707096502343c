/*
 * Writes a blank 1600x1200 JPEG into the app's cache folder and checks the scaling helpers against
 * it. The photo needs no scaling for a 1200x1600 target but does for 480x800. Loading it for 480
 * halves it to 800x600. Fitting that to 480x800 gives 640x480, which is 800x600 times 480/600 =
 * 0.8.
 */
package com.fentetor.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example of the bitmap helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralUtilsTest {

	@Test
	public void readmeExampleScalesAPhotoToFit() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// The pixels are never checked; only the stored size matters to the helpers.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		// The stream is closed before the path is used, so the whole JPEG is on disk when the
		// helpers read it.
		out.close();
		String path = photo.getPath();

		assertFalse(GeneralUtils.needsScaling(path, 1200, 1600));
		assertTrue(GeneralUtils.needsScaling(path, 480, 800));
		Bitmap small = GeneralUtils.getScaledBitmap(path, 480);
		assertEquals(800, small.getWidth());
		assertEquals(600, small.getHeight());
		Bitmap fitted = GeneralUtils.getTargetBitmap(small, 480, 800);
		assertEquals(640, fitted.getWidth());
		assertEquals(480, fitted.getHeight());
	}
}
