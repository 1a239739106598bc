/*
 * Builds a one-off AlertDialog around an ImageView, for either a template sample or a saved
 * design, and both paths share the sizing and showing helpers. Glide fills the view
 * asynchronously, so the minimum size set beforehand gives the view its bounds before the picture
 * arrives.
 */
package com.aldenex.smartps.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renbera.libs.beans.Size;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.javabeans.StorageInfo;

import java.io.File;

/**
 * Shows a picture full size in a dialog; a tap on the picture closes it.
 */
public class ImageDialog {

    /** The template's sample, sized from the template size to fit the screen. */
    public static void showMakeFile(Activity activity, MakeFileInfo fileInfo) {
        ImageView imageView = createImageView(activity, fileInfo.size);
        Glide.with(activity).load(fileInfo.sample).into(imageView);
        show(activity, fileInfo.title, imageView);
    }

    /** A saved design from its file. */
    public static void showStorage(Activity activity, StorageInfo info) {
        ImageView imageView = createImageView(activity, info.size);
        Glide.with(activity).load(new File(info.filePath)).into(imageView);
        show(activity, info.title, imageView);
    }

    private static ImageView createImageView(Activity activity, Size size) {
        ImageView imageView = new ImageView(activity);
        // With adjustViewBounds and FIT_CENTER, the view takes on the picture's aspect within its
        // bounds.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (size != null) {
            // Size.getSize fits the template size to the screen using the factors passed here; a
            // null size leaves the view to size itself from the picture.
            Size fit = Size.getSize(activity, size, 0f, 0.7f);
            imageView.setMinimumWidth(fit.width);
            imageView.setMinimumHeight(fit.height);
        }
        return imageView;
    }

    private static void show(Activity activity, String title, ImageView imageView) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(imageView)
                .create();
        // The listener is attached after create() so that it can refer to the dialog it dismisses.
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
