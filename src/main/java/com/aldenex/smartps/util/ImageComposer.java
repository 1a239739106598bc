/*
 * Composes a finished picture by layering decoded images and laid-out text onto a template bitmap.
 * Each public apply method walks one list of layer beans in order and threads the bitmap through
 * the loop, so every layer is drawn onto the result of the ones before it, and the caller must
 * pass the returned bitmap to the next call. Image layers go through drawImage (decode, scale,
 * shape, rotate, warp, blend), and text layers go through applyTexts (resolve append functions,
 * then lay out and draw). The only shared state is AppConfig.pictureLevel, which warp multiplies
 * into matrixAngle points.
 */
package com.aldenex.smartps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.aldenex.smartps.enums.ShapeType;
import com.aldenex.smartps.javabeans.CopyImageInfo;
import com.aldenex.smartps.javabeans.CopyTextInfo;
import com.aldenex.smartps.javabeans.ImageInfo;
import com.aldenex.smartps.javabeans.InfoList;
import com.aldenex.smartps.javabeans.InputFileList;
import com.aldenex.smartps.javabeans.MathInfo;
import com.aldenex.smartps.javabeans.RectPointList;
import com.aldenex.smartps.javabeans.ResourceInfo;
import com.aldenex.smartps.javabeans.SelectInfo;
import com.aldenex.smartps.javabeans.TextInfoList;
import com.renbera.libs.beans.MatrixInfo;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Draws a template's layers into its picture. Geometry and font sizes in the beans are already
 * scaled by AppConfig.pictureLevel. Each method draws into the bitmap it is given when that is
 * mutable (a copy otherwise) and returns it.
 */
public class ImageComposer {

    /** Functions an append text may hold, e.g. "money(%s)元" or "random(1-9)". */
    private static final String[] MATH_SIGNS = {"random", "money", "thousands", "decimals", "chinese"};

    public static Bitmap applyResources(Context context, Bitmap bitmap, List<ResourceInfo> infos) {
        for (ResourceInfo info : infos) {
            // A resId that cannot be resolved decodes to null and drawImage skips it, so a bad
            // resource just drops that one layer.
            bitmap = drawImage(bitmap, loadResource(context, info.resId), info);
        }
        return bitmap;
    }

    public static Bitmap applyRectLayers(Context context, Bitmap bitmap, List<RectPointList> infos) {
        // Rect, select, text-list and copy-text layers are all drawn the same way; only the bean
        // type differs.
        return applyTexts(context, bitmap, infos);
    }

    public static Bitmap applySelects(Context context, Bitmap bitmap, List<SelectInfo> infos) {
        return applyTexts(context, bitmap, infos);
    }

    public static Bitmap applyTextLists(Context context, Bitmap bitmap, List<TextInfoList> infos) {
        return applyTexts(context, bitmap, infos);
    }

    public static Bitmap applyCopyTexts(Context context, Bitmap bitmap, List<CopyTextInfo> infos) {
        return applyTexts(context, bitmap, infos);
    }

    public static Bitmap applyInputFiles(Context context, Bitmap bitmap, List<InputFileList> infos) {
        for (InputFileList info : infos) {
            // A missing or undecodable picPath makes decodeFile return null, and drawImage then
            // leaves the bitmap as it is.
            bitmap = drawImage(bitmap, BitmapFactory.decodeFile(info.picPath), info);
        }
        return bitmap;
    }

    /**
     * Entries whose input picture was never copied (empty picPath) are skipped.
     */
    public static Bitmap applyCopyImages(Context context, Bitmap bitmap, List<CopyImageInfo> infos) {
        for (CopyImageInfo info : infos) {
            if (info.picPath == null || info.picPath.length() == 0) continue;
            bitmap = drawImage(bitmap, BitmapFactory.decodeFile(info.picPath), info);
        }
        return bitmap;
    }

    /**
     * Draws tempBitmap over a copy of picBitmap, scaled to fit inside it with its aspect ratio
     * kept, centred.
     */
    public static Bitmap fitAndOverlayCentered(Bitmap tempBitmap, Bitmap picBitmap) {
        // Copying in ARGB_8888 leaves picBitmap itself untouched, whatever its config or
        // mutability.
        Bitmap result = picBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The smaller ratio fits both sides: a 200*100 overlay on a 400*400 picture gives min(2,
        // 4) = 2, so the overlay is drawn 400*200 at left 0, top 100.
        float scale = Math.min((float) result.getWidth() / tempBitmap.getWidth(),
                (float) result.getHeight() / tempBitmap.getHeight());
        float width = tempBitmap.getWidth() * scale;
        float height = tempBitmap.getHeight() * scale;
        float left = (result.getWidth() - width) / 2f;
        float top = (result.getHeight() - height) / 2f;
        // A null source rect takes the whole overlay, and the paint filters the bitmap while it is
        // scaled.
        new Canvas(result).drawBitmap(tempBitmap, null, new RectF(left, top, left + width, top + height),
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static Bitmap mutable(Bitmap bitmap) {
        // A mutable input is drawn on in place, so the caller's bitmap changes too; an immutable
        // one is copied, and only the copy changes.
        return bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private static Bitmap applyTexts(Context context, Bitmap bitmap, List<? extends InfoList> infos) {
        for (InfoList info : infos) {
            String text = applyAppend(info.text, info.append);
            // Null or empty text skips the layer before any copy is made.
            if (text.length() == 0) continue;
            bitmap = mutable(bitmap);
            // Each layer gets a new Canvas, and drawText saves and restores, so transforms never
            // carry over from one layer to the next.
            drawText(context, new Canvas(bitmap), info, text);
        }
        return bitmap;
    }

    /**
     * The append text is added after the text, or takes it in place of "%s". Function calls in the
     * result are then replaced by their values with Formatter's helpers: random(3-7), money(1234.5),
     * thousands(1234567), decimals(0.5) and chinese(12.3).
     */
    static String applyAppend(String text, String append) {
        if (text == null) text = "";
        // Null text becomes empty, and with empty text the append is ignored, so the layer stays
        // blank.
        if (append == null || append.length() == 0 || text.length() == 0) return text;
        // With text "1234.5", the append "money(%s)元" becomes "money(1234.5)元", while the append
        // "元" gives "1234.5元".
        String result = append.contains("%s") ? append.replace("%s", text) : text + append;
        // Signs are handled in array order, and each one is replaced again and again until
        // parseMathInfo finds no more, so repeated calls of the same function are all resolved.
        for (String sign : MATH_SIGNS) {
            MathInfo mathInfo;
            while ((mathInfo = Formatter.parseMathInfo(result, sign)) != null) {
                String value;
                try {
                    value = calculate(sign, mathInfo.func);
                } catch (RuntimeException e) {
                    // If Formatter throws, the call is replaced by its bracket text, so
                    // "money(abc)" would read "abc".
                    value = mathInfo.func;
                }
                // mathInfo.re is used as a regex, and quoteReplacement keeps any "$" or "\" in the
                // value from being read as group references.
                result = result.replaceFirst(mathInfo.re, Matcher.quoteReplacement(value));
            }
        }
        return result;
    }

    private static String calculate(String sign, String func) {
        switch (sign) {
            case "random":
                return Formatter.randomInRange(func);
            case "money":
                return Formatter.formatMoney(func);
            case "thousands":
                return Formatter.formatThousands(func);
            case "decimals":
                return Formatter.formatTwoDecimals(func);
            default:
                // Any sign not matched above, which in MATH_SIGNS can only be "chinese", goes to
                // formatChineseMoney.
                return Formatter.formatChineseMoney(func);
        }
    }

    /**
     * The text wraps inside the box width with the box's alignment, is centred vertically in the
     * box, is turned by fontAngle around the box centre and warped by matrixAngle. "<br/>" and "///"
     * break lines.
     */
    private static void drawText(Context context, Canvas canvas, InfoList info, String text) {
        text = text.replace("<br/>", "\n").replace("///", "\n");
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(info.fontSize);
        paint.setColor(parseColor(info.fontColor));
        paint.setTypeface(createTypeface(context, info.font, info.fontStyle));
        // A zero or negative box width lets the text run to the right edge: on a 1080-wide canvas
        // with x 100, the width is 980.
        int width = info.width > 0 ? info.width : canvas.getWidth() - info.x;
        Layout.Alignment alignment = info.alignment != null ? info.alignment : Layout.Alignment.ALIGN_NORMAL;
        // Math.max keeps the layout width positive even when x lies at or past the edge; a spacing
        // multiplier of 1 with no extra spacing and no padding uses the font's own line height.
        StaticLayout layout = new StaticLayout(text, paint, Math.max(width, 1), alignment, 1f, 0f, false);
        canvas.save();
        canvas.translate(info.x, info.y);
        // The pivot is the box centre in box coordinates, because the translate above has already
        // moved the origin to (x, y).
        canvas.rotate(info.fontAngle, width / 2f, info.height / 2f);
        // Because canvas transforms compose in reverse call order, the warp acts on the drawn text
        // first, then the rotation, then the translation.
        warp(canvas, info.matrixAngle, width, info.height);
        // Text shorter than the box is centred vertically: in a box 200 high, a layout 120 high is
        // shifted down by 40. Taller text starts at the top of the box and runs past its bottom.
        if (layout.getHeight() < info.height) {
            canvas.translate(0, (info.height - layout.getHeight()) / 2f);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    private static int parseColor(String color) {
        try {
            // Color.parseColor throws on null or unparsable input, and those layers are drawn in
            // black.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    /**
     * The font is a file name under the app's fonts folder; a missing file gives the default font.
     * fontStyle "bold", "italic" or "bold_italic" picks the style.
     */
    private static Typeface createTypeface(Context context, String font, String fontStyle) {
        Typeface typeface = Typeface.DEFAULT;
        if (font != null && font.length() > 0) {
            // A font file that exists but fails to load keeps Typeface.DEFAULT, because the
            // exception is only logged.
            File file = new File(FontUtils.getFontPath(context, font));
            if (file.exists()) {
                try {
                    typeface = Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        int style = Typeface.NORMAL;
        // Matching is by lower-cased substring, so "Bold-Italic" and "bold_italic" both give
        // BOLD_ITALIC, and anything else stays NORMAL.
        String value = fontStyle == null ? "" : fontStyle.toLowerCase();
        if (value.contains("bold") && value.contains("italic")) {
            style = Typeface.BOLD_ITALIC;
        } else if (value.contains("bold")) {
            style = Typeface.BOLD;
        } else if (value.contains("italic")) {
            style = Typeface.ITALIC;
        }
        // Typeface.create applies the style to the loaded font; NORMAL returns the font unchanged.
        return style == Typeface.NORMAL ? typeface : Typeface.create(typeface, style);
    }

    /**
     * A resource is a drawable name of the app, else a path under assets, else a file path.
     */
    private static Bitmap loadResource(Context context, String resId) {
        if (resId == null || resId.length() == 0) return null;
        // getIdentifier returns 0 when no drawable has this name, so the lookup moves on to
        // assets.
        int id = context.getResources().getIdentifier(resId, "drawable", context.getPackageName());
        if (id != 0) return BitmapFactory.decodeResource(context.getResources(), id);
        // try-with-resources closes the asset stream after decoding.
        try (InputStream in = context.getAssets().open(resId)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any failure to open the asset falls back to reading resId as a file path; a missing
            // file decodes to null, and the layer is skipped.
            return BitmapFactory.decodeFile(resId);
        }
    }

    /**
     * The picture is shaped, scaled into the box, turned by picAngle around the box centre and warped
     * by matrixAngle. With
     * isTop it goes over the template; otherwise it goes under it and shows through the template's
     * transparent parts.
     */
    private static Bitmap drawImage(Bitmap bitmap, Bitmap picture, ImageInfo info) {
        // With no picture there is nothing to draw, so the input bitmap is returned unchanged and
        // not copied.
        if (picture == null) return bitmap;
        bitmap = mutable(bitmap);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (!info.isTop) {
            // DST_OVER keeps the existing pixels in front, so the picture shows only where the
            // template is transparent or partly so.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        }
        // A zero or negative box size falls back to the picture's own size: width 0 on a 300*200
        // picture draws it 300 wide.
        int width = info.width > 0 ? info.width : picture.getWidth();
        int height = info.height > 0 ? info.height : picture.getHeight();
        // The picture is scaled to the box before shaping, so round and radius clip the box-sized
        // image, and radius is measured in box pixels.
        Bitmap shaped = shape(Bitmap.createScaledBitmap(picture, width, height, true), info);
        canvas.save();
        canvas.translate(info.x, info.y);
        canvas.rotate(info.picAngle, width / 2f, height / 2f);
        warp(canvas, info.matrixAngle, width, height);
        // The destination rect matches the shaped size, so this draw only positions the picture
        // and does no further scaling.
        canvas.drawBitmap(shaped, null, new Rect(0, 0, width, height), paint);
        canvas.restore();
        return bitmap;
    }

    /**
     * Moves the box corners to the matrixAngle points, given in template pixels like the rest of the
     * template's geometry.
     */
    private static void warp(Canvas canvas, MatrixInfo matrixInfo, int width, int height) {
        // With no matrix or an empty box, the canvas is left untransformed.
        if (matrixInfo == null || width <= 0 || height <= 0) return;
        // The corners run clockwise from top-left: (0,0), (w,0), (w,h), (0,h). matrixInfo.points
        // must give the eight target coordinates in the same order.
        float[] src = {0, 0, width, 0, width, height, 0, height};
        float[] dst = new float[8];
        for (int i = 0; i < 8; i++) {
            // Only these points are multiplied by pictureLevel here; the beans' other geometry
            // arrives already scaled.
            dst[i] = matrixInfo.points[i] * AppConfig.pictureLevel;
        }
        Matrix matrix = new Matrix();
        // setPolyToPoly returns false for points it cannot map, such as corners lying on one line,
        // and then no warp is applied.
        if (matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            canvas.concat(matrix);
        }
    }

    private static Bitmap shape(Bitmap picture, ImageInfo info) {
        ShapeType shape = info.shape != null ? info.shape : ShapeType.square;
        int w = picture.getWidth();
        int h = picture.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        switch (shape) {
            case round:
            case radius: {
                // The mask is drawn first, then SRC_IN keeps picture pixels only where the mask
                // is, leaving the area outside the oval or the rounded corners transparent.
                Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(out);
                // round draws an oval, so a box that is not square gives an ellipse, not a circle.
                if (shape == ShapeType.round) {
                    canvas.drawOval(new RectF(0, 0, w, h), paint);
                } else {
                    // Both corner radii are info.radius, measured in box pixels.
                    canvas.drawRoundRect(new RectF(0, 0, w, h), info.radius, info.radius, paint);
                }
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(picture, 0, 0, paint);
                return out;
            }
            case blurry: {
                // Shrinking to an eighth and scaling back with filtering blurs the picture.
                Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, w / 8), Math.max(1, h / 8), true);
                return Bitmap.createScaledBitmap(small, w, h, true);
            }
            case grayScale: {
                Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 turns every pixel grey and leaves alpha as it was.
                matrix.setSaturation(0);
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                new Canvas(out).drawBitmap(picture, 0, 0, paint);
                return out;
            }
            default:
                // square returns the scaled picture itself, with no copy made.
                return picture;
        }
    }
}
