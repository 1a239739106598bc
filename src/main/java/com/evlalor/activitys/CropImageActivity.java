/*
 * Crops an image file named by the "filePath" extra and returns the saved result's Uri as the
 * activity result. initViews configures the crop view either from a fixed "size" extra or from a
 * ratio spinner, loads the file into it with Glide, and picks a random output path under the app's
 * external pictures directory. The PNG switch changes both the compress format and the extension
 * of the output path. The crop button writes to whatever path is current when it is pressed and,
 * on success, sets RESULT_OK with the Uri and finishes.
 */
package com.evlalor.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cropimageview.CropImageView;
import com.cropimageview.callback.CropBitmapCallback;
import com.cropimageview.callback.CropUriCallback;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.beans.Size;
import com.nicespinner.NiceSpinner;
import com.evlalor.R;
import com.aldenex.share.Analytics;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CropImageActivity extends BaseActivity {

    private CropImageView cropImageView;
    private NiceSpinner cropSpinner;
    private Button cropButton;
    private ImageButton rotateButton;
    private Switch pngSwitch;

    /**
     * Set only when a "size" extra is given; its width and height then fix both the crop ratio and
     * the output size.
     */
    private Size sizeInfo;

    /**
     * Target file for the next crop; it gets a new random name whenever the format switch changes.
     */
    private String outputPath;
    /**
     * Written only in the spinner branch of initViews.
     */
    private CropImageView.CropMode cropMode;

    private void init() {

        initViews();
    }

    private void initViews() {

        setTitle("裁剪图片");
        setActionBarVisible(true);
        setSwipeEdgeTracking(false);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropSpinner = (NiceSpinner) findViewById(R.id.crop_spinner);
        cropButton = (Button) findViewById(R.id.crop_button);
        rotateButton = (ImageButton) findViewById(R.id.crop_rotate_button);
        pngSwitch = (Switch) findViewById(R.id.crop_png_switch);

        String filePath = getIntent().getStringExtra("filePath");
        Serializable serializable = getIntent().getSerializableExtra("size");
        // A given size fixes the crop ratio and output size; otherwise the user picks a ratio
        if (serializable != null) {
            sizeInfo = (Size) serializable;

            cropSpinner.setVisibility(View.GONE);

            // Example: a size of 600x400 passes the ratio 600:400 and an output size of 600x400 to
            // the view.
            cropImageView.setCropMode(CropImageView.CropMode.CUSTOM);
            cropImageView.setCustomRatio(sizeInfo.width, sizeInfo.height);
            cropImageView.setOutputSize(sizeInfo.width, sizeInfo.height);

        } else {
            cropSpinner.setVisibility(View.VISIBLE);

            String[] array = {"1:1", "3:4", "4:3", "9:16", "16:9", "自定义"};
            final List<String> cropData = new LinkedList<>(Arrays.asList(array));
            cropSpinner.attachDataSource(cropData);

            // The view starts in FREE mode through the last spinner entry, which getCropModeByName
            // maps to FREE.
            cropMode = getCropModeByName("自定义");
            cropSpinner.setSelectedIndex("自定义");
            cropImageView.setCropMode(cropMode);

            cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection maps the selected item's text to a crop mode; the position
                    // argument is not used.
                    CropImageView.CropMode selectedMode = getCropModeByName(cropSpinner.getSelectedItem().toString());
                    cropImageView.setCropMode(selectedMode);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // JPEG is the default, matching the .jpg extension chosen below; the PNG switch changes
        // the format and the extension together.
        cropImageView.setCompressFormat(Bitmap.CompressFormat.JPEG);
        Uri uri = Uri.fromFile(new File(filePath));
        // Disk caching is off for this load, so the file is read fresh rather than served from
        // Glide's disk cache.
        Glide.with(activity)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(cropImageView);

        // RandomUtils.randomString(8) gives each session its own file name in the app-specific
        // pictures directory, shaped like picture_ followed by 8 characters and .jpg.
        outputPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/picture_" + RandomUtils.randomString(8) + ".jpg";

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(CropImageView.RotationType.ROTATE_90D);
            }
        });
        // The output file extension follows the chosen format
        pngSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle draws a new random name, so switching back to JPEG does not reuse
                // the earlier .jpg path.
                if (isChecked) {
                    cropImageView.setCompressFormat(Bitmap.CompressFormat.PNG);
                    outputPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/picture_" + RandomUtils.randomString(8) + ".png";
                } else {
                    cropImageView.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    outputPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/picture_" + RandomUtils.randomString(8) + ".jpg";

                }
            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Uri is built from outputPath at click time, so it reflects the latest format
                // choice.
                Uri uri = Uri.fromFile(new File(outputPath));

                cropImageView.startCrop(uri, new CropBitmapCallback() {

                    // The bitmap result is not used; the Uri of the saved file from the second
                    // callback is what gets returned.
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Both error callbacks show a long toast and keep the activity open.
                        Toast.makeText(activity, "无效图片!", Toast.LENGTH_LONG).show();
                    }
                }, new CropUriCallback() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Intent intent = new Intent();
                        // The caller reads the saved file's Uri from the result intent's data.
                        intent.setData(uri);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(activity, "无效图片", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Maps a spinner label to a crop mode; the custom entry and any label that matches no case
     * both give FREE.
     */
    public CropImageView.CropMode getCropModeByName(String name) {
        CropImageView.CropMode cropMode = CropImageView.CropMode.FREE;
        switch (name) {
            case "自定义":
                cropMode = CropImageView.CropMode.FREE;
                break;
            case "1:1":
                cropMode = CropImageView.CropMode.SQUARE;
                break;
            case "3:4":
                cropMode = CropImageView.CropMode.RATIO_3_4;
                break;
            case "4:3":
                cropMode = CropImageView.CropMode.RATIO_4_3;
                break;
            case "9:16":
                cropMode = CropImageView.CropMode.RATIO_9_16;
                break;
            case "16:9":
                cropMode = CropImageView.CropMode.RATIO_16_9;
                break;
        }
        return cropMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        // init only delegates to initViews, which must run after setContentView because it looks
        // up views.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
