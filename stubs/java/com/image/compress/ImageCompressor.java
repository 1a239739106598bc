// Stand-in for com.image.compress.ImageCompressor (a Compressor-style image library that no registry
// serves): decodes a picture downscaled to fit a maximum size and writes it into a file.
package com.image.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    private String destinationDir;
    private float maxWidth = 612;
    private float maxHeight = 816;
    private String fileName;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public ImageCompressor(Context context) {
        this.destinationDir = context.getCacheDir().getAbsolutePath();
    }

    public ImageCompressor setDestinationDir(String destinationDir) {
        this.destinationDir = destinationDir;
        return this;
    }

    public ImageCompressor setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageCompressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public ImageCompressor build() {
        return this;
    }

    /**
     * Writes the source, scaled down to fit inside the maximum size with its aspect ratio kept, into
     * the destination directory. A source that can't be decoded or written gives the source back.
     */
    public File compress(File source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) return source;
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File dir = new File(destinationDir);
        dir.mkdirs();
        File out = new File(dir, fileName != null ? fileName : source.getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(compressFormat, 80, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        }
        return out;
    }
}
