/*
 * Runs the system crop on a shrunken copy of an image. cropImage shows a blocking progress dialog
 * and compresses the source on a worker thread. It then builds the crop intent and goes back to
 * the UI thread to dismiss the dialog and launch the crop for a result. The crop activity writes
 * the cropped image to outPath instead of returning it in the intent, so callers read outPath when
 * requestCode comes back.
 */
package com.aldenex.smartps.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.renbera.libs.RandomUtils;
import com.renbera.libs.UriUtils;
import com.image.compress.ImageCompressor;

import java.io.File;

public class CropHelper {

    public static void cropImage(final Activity activity, final Uri uri, final String outPath, final int aspectX, final int aspectY, final int outWidth, final int outHeight, final int requestCode) {
        // Neither back nor an outside touch closes the dialog; it is dismissed only in the
        // UI-thread callback below.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("正在处理...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The uri is resolved to a file path on the calling thread, before the worker starts.
        final String sourcePath = UriUtils.getPath(activity, uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Size limits for the compressed copy; the crop is done on this copy, not on the
                // source file.
                float maxWidth = 1000;
                float maxHeight = 1000;
                // Every call writes tmpDir/saveBitmap.jpg, so a new crop replaces the previous
                // intermediate file.
                File compressedImage = new ImageCompressor(activity)
                        .setDestinationDir(AppConfig.tmpDir)
                        .setMaxWidth(maxWidth)
                        .setMaxHeight(maxHeight)
                        .setFileName("saveBitmap.jpg")
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .build()
                        .compress(new File(sourcePath));
                Uri newUri = Uri.fromFile(compressedImage);

                final Intent intent = buildCropIntent(newUri, outPath, aspectX, aspectY, outWidth, outHeight);
                // The dialog and startActivityForResult must be used on the UI thread, hence the
                // switch back from the worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        activity.startActivityForResult(intent, requestCode);
                    }
                });
            }
        }).start();
    }

    /**
     * aspectX and aspectY fix the ratio of the selection box; outputX and outputY set the pixel
     * size of the result.
     */
    private static Intent buildCropIntent(Uri uri, String outPath, int aspectX, int aspectY, int outWidth, int outHeight) {
        File outFile = new File(outPath);
        // The output folder is created up front because the crop activity writes to outPath
        // itself.
        RandomUtils.prepareDir(outFile.getParent());

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);

        intent.putExtra("outputX", outWidth);
        intent.putExtra("outputY", outHeight);
        // With return-data false the bitmap is not placed in the result intent; the file at
        // EXTRA_OUTPUT is the result.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.WEBP.toString());
        intent.putExtra("noFaceDetection", true); //no face detection
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        return intent;
    }
}
