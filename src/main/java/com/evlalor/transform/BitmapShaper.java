/*
 * Cuts a bitmap to a shape by drawing a mask and then drawing the source over it with SRC_IN,
 * optionally outlining the shape afterwards. applyShape turns PsInfo's opacity and stroke settings
 * into arguments and dispatches on the ShapeType to clipRoundRect, clipCircle or clipOval;
 * clipRectangle is clipRoundRect with radius 0. Each clip returns a new ARGB_8888 bitmap the size
 * of the source.
 */
package com.evlalor.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.ShapeType;

/**
 * 裁剪位图各种形状工具。
 *
 */
public class BitmapShaper {

    /**
     * 裁剪为圆角矩形。
     * @param srcBitmap     目标图。
     * @param alpha         透明度。
     * @param cornerRadius  圆角半径。
     * @param strokeWidth   边框大小。
     * @param strokeColor   边框颜色。
     */
    public static Bitmap clipRoundRect(Bitmap srcBitmap, int alpha, float cornerRadius, float strokeWidth, int strokeColor) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The mask is drawn with this alpha, and SRC_IN scales the source by the mask's alpha, so
        // the opacity covers the whole result; for example, alpha 128 leaves pixels about half
        // transparent.
        paint.setAlpha(alpha);


        // Insetting by half the stroke keeps the outline, which is centred on the shape's edge,
        // inside the bitmap; width 200 with stroke 6 gives a rect from 3 to 197.
        float inset = strokeWidth>0 ? strokeWidth/2 : 0;
        RectF rectF = new RectF(inset, inset, width-inset, height-inset);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // reset clears the alpha, so the source is drawn with only the SRC_IN mode and the mask
        // alone carries the opacity.
        paint.reset();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        // The outline is drawn after the clip, on the same rect, so it is neither masked away nor
        // faded by alpha.
        if(strokeWidth>0){
            Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
            pnt.setStyle(Paint.Style.STROKE);
            pnt.setColor(strokeColor);
            pnt.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, pnt);
        }

        return outputBitmap;
    }

    /**
     * 裁剪为矩形。
     * @param srcBitmap 目标图。
     * @param alpha     透明度。
     */
    public static Bitmap clipRectangle(Bitmap srcBitmap, int alpha, float strokeWidth, int strokeColor){
        return clipRoundRect(srcBitmap, alpha, 0, strokeWidth, strokeColor);
    }

    /**
     * 应用各种形状。
     * @param srcBitmap 目标图。
     * @param psInfo    贴图参数。
     */
    public static Bitmap applyShape(Bitmap srcBitmap, PsInfo psInfo){
        // opacity is read as a percentage: 100 gives 255, 50 gives (int)127.5 = 127, and 0 gives a
        // fully transparent result.
        int alpha = (int) ((psInfo.opacity/100F) * 255);
        float strokeWidth = psInfo.strokeWidth;
        ShapeType shapeType = psInfo.imageInfo.shape;
        switch (shapeType){
            case Rectangle:
                return clipRectangle(srcBitmap, alpha, strokeWidth, psInfo.strokeColor);
            case Round:
                return clipCircle(srcBitmap, alpha, strokeWidth, psInfo.strokeColor);
            case Oval:
                return clipOval(srcBitmap, alpha, strokeWidth, psInfo.strokeColor);
            case Circle:
                return clipRoundRect(srcBitmap, alpha, psInfo.cornerRadius, strokeWidth, psInfo.strokeColor);
        }
        return srcBitmap;
    }

    /**
     * 裁剪为圆。
     * @param srcBitmap     目标图。
     * @param alpha         透明度。
     * @param strokeWidth   边框大小。
     * @param strokeColor   边框颜色。
     */
    public static Bitmap clipCircle(Bitmap srcBitmap, int alpha, float strokeWidth, int strokeColor) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        // Non-square input falls back to an oval that fits the bitmap, so Round yields a true
        // circle only from square images.
        if(width!=height){
            return clipOval(srcBitmap, alpha, strokeWidth, strokeColor);
        }
        // halfSide is used as centre and outer radius; e.g. side 100 with stroke 4
        // gives radius 48.
        int halfSide = width / 2;
        Bitmap outputBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(alpha);


        float inset = strokeWidth>0 ? strokeWidth/2 : 0;
        canvas.drawCircle(halfSide, halfSide, halfSide-inset, paint);
        paint.reset();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        if(strokeWidth>0){
            Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
            pnt.setStyle(Paint.Style.STROKE);
            pnt.setColor(strokeColor);
            pnt.setStrokeWidth(strokeWidth);
            canvas.drawCircle(halfSide, halfSide, halfSide-inset, pnt);
        }

        return outputBitmap;
    }

    /**
     * 裁剪为椭圆。
     * @param srcBitmap     目标图。
     * @param alpha         透明度。
     * @param strokeWidth   边框大小。
     * @param strokeColor   边框颜色。
     */
    public static Bitmap clipOval(Bitmap srcBitmap, int alpha, float strokeWidth, int strokeColor) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(alpha);


        float inset = strokeWidth>0 ? strokeWidth/2 : 0;
        RectF rectF = new RectF(inset, inset, width-inset, height-inset);
        // The oval is inscribed in the inset rect, so it reaches each edge less half the stroke.
        canvas.drawOval(rectF, paint);
        paint.reset();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        if(strokeWidth>0){
            Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
            pnt.setStyle(Paint.Style.STROKE);
            pnt.setColor(strokeColor);
            pnt.setStrokeWidth(strokeWidth);
            canvas.drawOval(rectF, pnt);
        }

        return outputBitmap;
    }
}
