/*
 * Checks how the template beans parse their texts: Size from "W*H" parts and back, Size.getSize
 * fitting a picture to the screen at a set density, and MatrixInfo reading a comma list of eight
 * corner coordinates or rejecting it.
 */
package com.renbera.libs.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The "W*H" and "matrixAngle" texts the template beans are read from. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBeansTest {

	@Test
	public void sizeReadsAndWritesWTimesH() {
		String[] parts = "640 * 480".split("\\*");
		// The split leaves "640 " and " 480"; the constructor trims them before parsing.
		Size size = new Size(parts[0], parts[1]);
		assertEquals(640, size.width);
		assertEquals(480, size.height);
		assertEquals("640*480", size.toSize());
	}

	@Test(expected = NumberFormatException.class)
	public void sizeWithoutANumberThrows() {
		// An empty part is not trimmed to a default and fails to parse.
		new Size("640", "");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void getSizeFitsTheScreenKeepingTheRatio() {
		Context context = RuntimeEnvironment.getApplication();
		// 1080 x 1920 px screen: a 2000 x 1000 picture fits the width less 2 x 10dp (60 px).
		Size wide = Size.getSize(context, new Size(2000, 1000), 10);
		assertEquals(1020, wide.width);
		// Height keeps the ratio: 1000 * 1020 / 2000 = 510.
		assertEquals(510, wide.height);
		// A tall one is limited by 70% of the screen height.
		Size tall = Size.getSize(context, new Size(500, 4000), 0f, 0.7f);
		assertEquals(1344, tall.height);
		// 1920 * 0.7 = 1344 px high, so the width is 500 * 1344 / 4000 = 168.
		assertEquals(168, tall.width);
	}

	@Test
	public void matrixInfoTakesExactlyEightNumbers() {
		// Spaces around the commas are accepted.
		MatrixInfo info = MatrixInfo.getMatrixInfo("0,0, 100,10 ,100,90,0,100");
		assertArrayEquals(new float[]{0, 0, 100, 10, 100, 90, 0, 100}, info.points, 0f);
		assertArrayEquals(new float[]{-1.5f, 2, 3, 4, 5, 6, 7, 8}, MatrixInfo.getMatrixInfo("-1.5,2,3,4,5,6,7,8").points, 0f);
		// No warp for an empty, short or non-numeric text.
		assertNull(MatrixInfo.getMatrixInfo(""));
		assertNull(MatrixInfo.getMatrixInfo("1,2,3,4,5,6,7"));
		assertNull(MatrixInfo.getMatrixInfo("1,2,3,4,5,6,7,x"));
	}
}
