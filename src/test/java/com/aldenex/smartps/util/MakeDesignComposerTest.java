/*
 * Checks two layer rules of a "ps" make through ImageComposer's static methods: how applyAppend
 * joins a text with an append pattern, and how applyInputFiles draws a picture row onto a template
 * bitmap. Each test builds its input in memory or in the app cache under Robolectric's native
 * graphics, so real pixels can be read back. The second test reuses one InputFileList row,
 * changing isTop and shape between calls, so those later steps depend on the earlier field
 * settings.
 */
package com.aldenex.smartps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.aldenex.smartps.enums.ShapeType;
import com.aldenex.smartps.javabeans.InputFileList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The layer rules a "ps" make rests on: append texts and how a chosen picture is placed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeDesignComposerTest {

    @Test
    public void appendTakesTheTextAndItsFunctionsAreWorkedOut() {
        // A pattern with %s puts the text where %s stands.
        assertEquals("8号", ImageComposer.applyAppend("8", "%s号"));
        // A pattern without %s still yields the text followed by the pattern, so "8" and "号" give
        // "8号".
        assertEquals("8号", ImageComposer.applyAppend("8", "号"));
        // money(...) formats the substituted value: 1234.5 becomes "1,234.50" with a thousands
        // separator and two decimals, and the text around the call is kept.
        assertEquals("￥1,234.50元", ImageComposer.applyAppend("1234.5", "￥money(%s)元"));
        // chinese(...) writes the amount as Chinese currency words: 12.3 becomes 壹拾贰元叁角.
        assertEquals("壹拾贰元叁角", ImageComposer.applyAppend("12.3", "chinese(%s)"));
        // The %s slot comes before random(3-4), so the text is "第" followed by the drawn number;
        // the exact assertion holds only if random(3-4) always gives 3.
        assertEquals("第3名", ImageComposer.applyAppend("第", "%srandom(3-4)名"));
        // No text, no append; a function that can't be worked out keeps its argument.
        assertEquals("", ImageComposer.applyAppend("", "%s号"));
        // "abc" is not a number, so money() cannot format it and the argument is left in place.
        assertEquals("abc", ImageComposer.applyAppend("abc", "money(%s)"));
    }

    @Test
    public void aPictureGoesUnderTheTemplateUnlessOnTopAndTakesItsShape() throws Exception {
        // The app cache directory holds the photo file, because the row refers to its picture by
        // path.
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A single green pixel saved as PNG; drawing it into a 40x40 box must stretch it, so
            // every pixel of the box is green.
            Bitmap.createBitmap(new int[]{Color.GREEN}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        InputFileList row = new InputFileList();
        // The row places the picture in the box x 10..50, y 10..50 of the 60x60 canvas.
        row.x = 10;
        row.y = 10;
        row.width = 40;
        row.height = 40;
        row.picPath = photo.getPath();

        // A template with a transparent window at its left half: the photo shows only there.
        Bitmap template = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        template.eraseColor(Color.BLUE);
        for (int y = 0; y < 60; y++) for (int x = 0; x < 30; x++) template.setPixel(x, y, Color.TRANSPARENT);
        // With isTop unset the photo goes under the template. (20,30) is inside the photo box and
        // in the transparent left half, so the photo shows; (40,30) is also in the box but under
        // opaque blue, so blue wins.
        Bitmap under = ImageComposer.applyInputFiles(context, template, Collections.singletonList(row));
        assertEquals(Color.GREEN, under.getPixel(20, 30));
        assertEquals(Color.BLUE, under.getPixel(40, 30));

        // From here the photo is drawn on top, onto empty transparent canvases, so only the shape
        // decides which pixels are covered.
        row.isTop = true;
        row.shape = ShapeType.round;
        Bitmap blank = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Bitmap round = ImageComposer.applyInputFiles(context, blank, Collections.singletonList(row));
        // The centre (30,30) of the box lies inside the circle.
        assertEquals(Color.GREEN, round.getPixel(30, 30));
        // (11,11) is inside the 40x40 box but near its corner, outside the inscribed circle, so
        // the canvas stays transparent there.
        assertEquals(Color.TRANSPARENT, round.getPixel(11, 11));

        row.shape = ShapeType.grayScale;
        int grey = ImageComposer.applyInputFiles(context, Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888),
                Collections.singletonList(row)).getPixel(30, 30);
        // A grayscale pixel has equal red, green and blue; requiring red > 0 rules out a black or
        // empty pixel passing as grey.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && Color.red(grey) > 0);
    }
}
