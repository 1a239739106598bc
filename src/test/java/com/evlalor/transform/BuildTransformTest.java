/*
 * Exercises the transform package on real bitmaps under Robolectric's native graphics:
 * FilterMapper turns a list of display names into one mapping per FilterType and builds Glide
 * transformations, MirrorTransformation flips a bitmap and compares equal by orientation, and
 * BitmapShaper clips a bitmap to a shape with opacity and stroke. Transformations run through a
 * local helper that wraps the bitmap in a Glide BitmapResource from the shared bitmap pool and
 * feeds each step's output to the next. Glide is torn down after every test so no pool or
 * singleton state carries across tests.
 */
package com.evlalor.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.evlalor.transform.model.FilterType;
import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.ShapeType;
import com.evlalor.transform.model.StickerImageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** FilterMapper's name/type mapping and transformations, BitmapShaper and MirrorTransformation on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildTransformTest {
    /**
     * Glide transformations and the bitmap pool both need a Context; the Robolectric application
     * serves.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide is a process-wide singleton; tearing it down after each test keeps one test's pool
        // from feeding the next.
        Glide.tearDown();
    }

    @Test
    public void filterNamesMapToTypesInDeclarationOrder() {
        List<String> names = new ArrayList<>();
        // Each name carries its type's ordinal, so a lookup result shows which position the name
        // was matched to.
        for (FilterType type : FilterType.values()) names.add("滤镜" + type.ordinal());
        names.add("多余");
        List<FilterMapper> mappings = FilterMapper.buildMappings(names);
        // One mapping per FilterType: the extra name "多余" is ignored.
        assertEquals(FilterType.values().length, mappings.size());
        // "滤镜1" maps to Grayscale, so names are paired with types in declaration order.
        assertEquals(FilterType.Grayscale, FilterMapper.findTypeByName("滤镜1", mappings));
        assertEquals(FilterType.Vignette, FilterMapper.findTypeByName("滤镜12", mappings));
        // An unknown name falls back to FilterType.None.
        assertEquals(FilterType.None, FilterMapper.findTypeByName("未知", mappings));
        assertEquals("滤镜7", FilterMapper.findNameByType(FilterType.Pixelation, mappings));
        // A type absent from the given mappings gives an empty name.
        assertEquals("", FilterMapper.findNameByType(FilterType.Sepia, mappings.subList(0, 3)));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void tooFewFilterNamesThrow() {
        // Two names are fewer than the FilterType values, and building the mappings throws instead
        // of leaving types unnamed.
        FilterMapper.buildMappings(Arrays.asList("无", "黑白"));
    }

    @Test
    public void grayscaleAndMirrorTransformationsChangePixels() {
        Bitmap source = halves(Color.RED, Color.BLUE, 20, 10);
        // The last argument adds a mirror after the filter.
        Transformation<Bitmap>[] steps = FilterMapper.createTransformations(context, FilterType.Grayscale, true);
        // The 20x10 source is red on the left half and blue on the right; x=2 and x=17 sample well
        // inside each half.
        Bitmap out = apply(steps, source);
        int left = out.getPixel(2, 5);
        int right = out.getPixel(17, 5);
        for (int pixel : new int[] {left, right}) {
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.green(pixel), Color.blue(pixel));
        }
        // red is brighter than blue in grayscale; the mirror moved it to the right
        assertTrue(Color.red(right) > Color.red(left) + 20);

        Transformation<Bitmap>[] none = FilterMapper.createTransformations(context, FilterType.None, false);
        // FilterType.None without mirror adds no change, so the very same bitmap instance comes
        // back.
        assertSame(source, apply(none, source));
    }

    @Test
    public void mirrorFlipsByOrientationAndKeysByIt() {
        Bitmap source = halves(Color.RED, Color.GREEN, 10, 10);
        // mirror() is called directly with HORIZONTAL: columns swap, so green now sits on the left
        // at x=1 and red on the right at x=8.
        Bitmap horizontal = new MirrorTransformation(MirrorTransformation.HORIZONTAL).mirror(source, MirrorTransformation.HORIZONTAL);
        assertEquals(Color.GREEN, horizontal.getPixel(1, 5));
        assertEquals(Color.RED, horizontal.getPixel(8, 5));

        Bitmap rows = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        rows.eraseColor(Color.RED);
        for (int x = 0; x < 10; x++) rows.setPixel(x, 0, Color.BLUE);
        // The no-argument constructor flips vertically: the blue top row 0 ends up at row 9 of the
        // 10 rows.
        Bitmap vertical = apply(new Transformation[] {new MirrorTransformation()}, rows);
        assertEquals(Color.BLUE, vertical.getPixel(4, 9));
        assertEquals(Color.RED, vertical.getPixel(4, 0));

        // Equality depends only on the orientation, and the default orientation is VERTICAL.
        assertEquals(new MirrorTransformation(), new MirrorTransformation(MirrorTransformation.VERTICAL));
        assertNotEquals(new MirrorTransformation(), new MirrorTransformation(MirrorTransformation.HORIZONTAL));
    }

    @Test
    public void roundShapeClipsCircleWithOpacityAndStroke() {
        Bitmap source = solid(Color.GREEN, 100, 100);
        // Opacity 50 on a 0..100 scale, with a 4 px blue stroke.
        PsInfo info = psInfo(ShapeType.Round, 50, 4);
        Bitmap out = BitmapShaper.applyShape(source, info);
        // (3,3) is in the square's corner, outside the circle, so it is fully transparent.
        assertEquals(0, Color.alpha(out.getPixel(3, 3)));
        int centre = out.getPixel(50, 50);
        // 50% of 255 is 127.5, so alpha 127 within 1; the colour channels stay at full green, not
        // darkened by the opacity.
        assertEquals(127, Color.alpha(centre), 1);
        assertEquals(255, Color.green(centre), 1);
        // (50,2) lies in the 4 px stroke band at the top of the circle; the alpha bit is forced on
        // so only the colour is compared.
        assertEquals(Color.BLUE, out.getPixel(50, 2) | 0xFF000000);
        // The stroke stays nearly opaque: the tolerance of 40 allows for edge antialiasing.
        assertEquals(255, Color.alpha(out.getPixel(50, 2)), 40);
    }

    @Test
    public void otherShapesClipTheirOutlines() {
        Bitmap wide = solid(Color.GREEN, 100, 50);
        // Round on a non-square picture becomes an ellipse
        Bitmap oval = BitmapShaper.applyShape(wide, psInfo(ShapeType.Round, 100, 0));
        // On a 100x50 picture Round fills an ellipse: (2,2) is outside it, while the centre and
        // (2,25), the left end of the long axis, are inside.
        assertEquals(0, Color.alpha(oval.getPixel(2, 2)));
        assertEquals(Color.GREEN, oval.getPixel(50, 25));
        assertEquals(Color.GREEN, oval.getPixel(2, 25));

        Bitmap rect = BitmapShaper.applyShape(wide, psInfo(ShapeType.Rectangle, 100, 0));
        // Rectangle keeps every pixel, corners included, at opacity 100.
        assertEquals(Color.GREEN, rect.getPixel(0, 0));
        assertEquals(Color.GREEN, rect.getPixel(99, 49));

        PsInfo rounded = psInfo(ShapeType.Circle, 100, 0);
        // Circle with a corner radius draws a rounded rectangle: (1,1) falls in the cut corner,
        // while (30,1) on the top edge is past the 20 px radius and kept.
        rounded.cornerRadius = 20;
        Bitmap roundRect = BitmapShaper.applyShape(wide, rounded);
        assertEquals(0, Color.alpha(roundRect.getPixel(1, 1)));
        assertEquals(Color.GREEN, roundRect.getPixel(30, 1));
    }

    private static PsInfo psInfo(ShapeType shape, int opacity, int stroke) {
        PsInfo info = new PsInfo();
        info.imageInfo = new StickerImageInfo();
        info.imageInfo.shape = shape;
        // Opacity 100 is full strength, which lets the shape tests expect exact Color.GREEN.
        info.opacity = opacity;
        info.strokeWidth = stroke;
        info.strokeColor = Color.BLUE;
        return info;
    }

    private Bitmap apply(Transformation<Bitmap>[] steps, Bitmap bitmap) {
        // The bitmap is wrapped with Glide's pool so transformations can take and return bitmaps
        // the same way they do inside Glide.
        Resource<Bitmap> resource = BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
        for (Transformation<Bitmap> step : steps) {
            // Each step gets the previous step's output and the source's size as its target size;
            // the last resource holds the result.
            resource = step.transform(context, resource, bitmap.getWidth(), bitmap.getHeight());
        }
        return resource.get();
    }

    private static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap halves(int left, int right, int width, int height) {
        Bitmap bitmap = solid(left, width, height);
        // Columns from width / 2 on get the right colour: for width 20 that is x 10..19.
        for (int x = width / 2; x < width; x++)
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, right);
        return bitmap;
    }
}
