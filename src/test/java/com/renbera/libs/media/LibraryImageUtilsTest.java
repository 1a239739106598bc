/*
 * Checks ImageUtils, BitmapCompressor and ImageSaver on real pixels, which Robolectric's native
 * graphics mode provides. Small bitmaps are built with known colours, passed through flattening,
 * overlaying, background removal, scaling and compression, and then sampled at chosen pixels.
 * Files are saved to a temporary folder and decoded again, to confirm that PNG keeps transparency,
 * that JPEG data is written whatever the extension, and that ImageSaver's output is flattened.
 */
package com.renbera.libs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** ImageUtils and BitmapCompressor on real pixels, and ImageSaver's JPEG path through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryImageUtilsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** 4 x 4: left half transparent, right half red. */
	private static Bitmap halfRed() {
		// A new ARGB_8888 bitmap starts fully transparent, so only the right half needs painting.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		for (int x = 2; x < 4; x++) for (int y = 0; y < 4; y++) bitmap.setPixel(x, y, Color.RED);
		return bitmap;
	}

	@Test
	public void flattenPutsTransparentPixelsOnWhite() {
		Bitmap source = halfRed();
		Bitmap flat = ImageUtils.flattenBitmap(source);
		assertEquals(Color.WHITE, flat.getPixel(0, 0));
		assertEquals(Color.RED, flat.getPixel(3, 3));
		// The source is left as it was, so flattenBitmap works on a copy.
		assertEquals(Color.TRANSPARENT, source.getPixel(0, 0));
	}

	@Test
	public void overlayIsDrawnAtThePosition() {
		Bitmap base = ImageUtils.createColorBitmap(Color.BLUE, 10, 8);
		Bitmap patch = ImageUtils.createColorBitmap(Color.WHITE, 3, 2);
		Bitmap result = ImageUtils.overlayAt(base, patch, new Point(4, 5));
		assertEquals(Color.WHITE, result.getPixel(4, 5));
		// The 3 x 2 patch at (4, 5) covers x 4..6 and y 5..6, so (6, 6) is its last pixel.
		assertEquals(Color.WHITE, result.getPixel(6, 6));
		// (7, 6) lies just right of the patch and (4, 4) just above it.
		assertEquals(Color.BLUE, result.getPixel(7, 6));
		assertEquals(Color.BLUE, result.getPixel(4, 4));
		// overlayAt draws onto a new bitmap and leaves the base unchanged.
		assertEquals(Color.BLUE, base.getPixel(4, 5));
	}

	@Test
	public void removeBackgroundClearsNearWhiteOnly() {
		Bitmap name = ImageUtils.createColorBitmap(Color.WHITE, 3, 1);
		name.setPixel(1, 0, Color.BLACK);
		// A colour close to white but not pure white is cleared as well.
		name.setPixel(2, 0, Color.rgb(245, 250, 241));
		Bitmap result = ImageUtils.removeBackground(name);
		assertEquals(0, Color.alpha(result.getPixel(0, 0)));
		assertEquals(Color.BLACK, result.getPixel(1, 0));
		assertEquals(0, Color.alpha(result.getPixel(2, 0)));
	}

	@Test
	public void scalingKeepsTheColours() {
		Bitmap scaled = ImageUtils.scaleBitmap(halfRed(), 12, 8);
		assertEquals(12, scaled.getWidth());
		assertEquals(8, scaled.getHeight());
		// The 4 x 4 image is stretched 3 x 2 times, so x = 11 lies in the red half and x = 0 in
		// the clear half.
		assertEquals(Color.RED, scaled.getPixel(11, 4));
		assertEquals(0, Color.alpha(scaled.getPixel(0, 4)));

		Bitmap big = ImageUtils.createColorBitmap(Color.GREEN, 1000, 400);
		Bitmap small = BitmapCompressor.compress(big, 500);
		assertEquals(500, small.getWidth());
		// The longer side is capped at 500 and the ratio kept: 400 * 500 / 1000 = 200.
		assertEquals(200, small.getHeight());
		// A bitmap already within the limit is returned as the same object.
		assertSame(small, BitmapCompressor.compress(small, 500));
	}

	@Test
	public void savedFilesDecodeInTheirFormat() throws Exception {
		String png = new File(temp.getRoot(), "out/name").getAbsolutePath();
		// The "out" folder does not exist yet, and the name has no extension.
		ImageUtils.saveAsPng(halfRed(), png);
		Bitmap read = BitmapFactory.decodeFile(png);
		assertEquals(0, Color.alpha(read.getPixel(0, 0)));
		assertEquals(Color.RED, read.getPixel(3, 0));

		String jpg = new File(temp.getRoot(), "b.png").getAbsolutePath();
		ImageUtils.saveAsJpg(ImageUtils.createColorBitmap(Color.BLACK, 4, 4), jpg);
		// JPEG data (FF D8) whatever the extension says.
		byte[] head = Files.readAllBytes(new File(jpg).toPath());
		assertEquals(0xFF, head[0] & 0xFF);
		assertEquals(0xD8, head[1] & 0xFF);

		// ImageSaver flattens JPEG output, so the transparent half is saved white.
		Context context = RuntimeEnvironment.getApplication();
		String saved = ImageSaver.saveBitmap(context, halfRed(), temp.newFolder("ps").getAbsolutePath(), "design", false);
		assertNotNull(saved);
		Bitmap jpeg = BitmapFactory.decodeFile(saved);
		// JPEG is lossy, so colours are compared within a tolerance.
		assertNear(Color.WHITE, jpeg.getPixel(0, 0));
		assertNear(Color.RED, jpeg.getPixel(3, 3));
	}

	/**
	 * Sums the absolute red, green and blue differences and ignores alpha; for example red against
	 * (250, 3, 2) is 5 + 3 + 2 = 10, under the limit of 40.
	 */
	private static void assertNear(int expected, int actual) {
		int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertEquals("colour " + Integer.toHexString(actual), true, diff < 40);
	}
}
