/*
 * Lets the user choose a background for a picture, either an image from the gallery or camera or a
 * solid colour, and returns the chosen file's path to the caller. onCreate inflates the layout and
 * calls loadIntentData, which reads the isCustomizeSize flag and the size extra before initViews
 * wires the views. In customize-size mode a picked image goes straight to the preview; otherwise
 * it goes through CropImageActivity first. Colour choices are rendered to a JPEG on a worker
 * thread and then previewed. The filePath field is the shared state: the pick, crop and colour
 * paths each write it, and returnResult sends it back as the filePath extra.
 */
package com.evlalor.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.colorpickerview.dialog.ColorPickerDialog;
import com.colorpickerview.view.ColorPanelView;
import com.common.R;
import com.renbera.libs.IntentUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.UriUtils;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.beans.Size;
import com.renbera.libs.media.ImageUtils;
import com.renbera.libs.callback.ActivityResultListener;
import com.imagepicker.ImageLoader;
import com.imagepicker.ImagePicker;
import com.aldenex.share.Analytics;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片设置类
 */
public class ImageSettingsActivity extends BaseActivity {

    private ImageButton closeButton;
    private ColorPanelView colorPanel;
    private Button selectButton, okButton;
    private EditText widthInput, heightInput;
    private ImageView previewImage;
    private LinearLayout customizeSizeLayout;
    private Switch pictureBgSwitch;
    private TextView tipsView;

    /**
     * Target size from the caller's size extra; it fills the width and height inputs, goes to the
     * crop screen, and sets the dimensions of pictures made by generateColorPicture.
     */
    private Size size;
    /**
     * Path handed back by returnResult; it is null until an image is picked, cropped or a colour
     * picture is saved.
     */
    private String filePath;
    /**
     * When true, a picked image is used uncropped, and with the colour switch on the user can type
     * the picture size.
     */
    private boolean customizeSize;
    /**
     * Uri of the last cropped image or generated colour picture.
     */
    private Uri resultUri;

    /**
     * Opens a colour dialog that starts at the panel's current colour; choosing a colour updates
     * the panel and at once renders and previews a colour picture at the intent size.
     */
    private void showColorPicker(AppCompatActivity activity, final ColorPanelView colorPanelView) {
        ColorPickerDialog dialog = ColorPickerDialog.newInstance(colorPanelView.getColor(), false);
        ColorPickerDialog.ColorChangeListener listener = new ColorPickerDialog.ColorChangeListener() {
            @Override
            public void onDialogDismissed() {

            }

            @Override
            public void onColorSelected(int color) {
                colorPanelView.setColor(color);
                generateColorPicture(color);
            }
        };

        dialog.setColorChangeListener(listener);
        dialog.show(activity.getSupportFragmentManager());
    }

    /**
     * Reads the caller's extras, then builds the views; the fields must be set first because
     * initViews reads size and customizeSize.
     */
    private void loadIntentData() {

        setSwipeEdgeTracking(false);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Touches outside the window do not close the activity.
        this.setFinishOnTouchOutside(false);

        customizeSize = getIntent().getBooleanExtra("isCustomizeSize", false);
        Serializable serializable = getIntent().getSerializableExtra("size");
        if (serializable != null) {
            size = (Size) serializable;
        }

        initViews();
    }

    /**
     * Finds the views, fills the size inputs, sets the starting visibility, wires the switch,
     * colour panel, select, OK and close listeners, then shows a first preview.
     */
    private void initViews() {

        closeButton = (ImageButton) findViewById(R.id.image_settings_close);
        tipsView = (TextView) findViewById(R.id.textView_tips);
        customizeSizeLayout = (LinearLayout) findViewById(R.id.customize_size_layout);
        pictureBgSwitch = (Switch) findViewById(R.id.switch_picture_bg);
        colorPanel = (ColorPanelView) findViewById(R.id.image_settings_colorPanel);
        selectButton = (Button) findViewById(R.id.image_settings_selete);
        widthInput = (EditText) findViewById(R.id.image_settings_width);
        heightInput = (EditText) findViewById(R.id.image_settings_height);
        previewImage = (ImageView) findViewById(R.id.pre_imageView);
        okButton = (Button) findViewById(R.id.image_settings_button_ok);

        widthInput.setText(String.valueOf(size.width));
        // Moves the cursor to the end of the width text, e.g. after 1080 it sits at position 4.
        widthInput.setSelection(widthInput.getText().toString().length());
        heightInput.setText(String.valueOf(size.height));

        customizeSizeLayout.setVisibility(View.GONE);

        if (customizeSize && !pictureBgSwitch.isChecked())
            customizeSizeLayout.setVisibility(View.GONE);

        // The tip is shown only in customize-size mode.
        if (!customizeSize)
            tipsView.setVisibility(View.GONE);

        // Switch on means a colour background, so the colour panel replaces the select button. In
        // customize-size mode, switch on also shows the width and height inputs and makes the tip
        // INVISIBLE, which keeps its layout space; switch off hides the inputs and shows the tip
        // again.
        pictureBgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    selectButton.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.GONE);
                } else {
                    selectButton.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.VISIBLE);
                }

                if (customizeSize)
                    if (isChecked) {
                        customizeSizeLayout.setVisibility(View.VISIBLE);
                        tipsView.setVisibility(View.INVISIBLE);
                    } else {
                        customizeSizeLayout.setVisibility(View.GONE);
                        tipsView.setVisibility(View.VISIBLE);
                    }
            }
        });

        colorPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(activity, colorPanel);
            }
        });

        // Opens the image picker for a single photo, with the camera allowed and the picker's own
        // cropping turned off.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ImagePicker.getInstance()
                        .title("选择图片")
                        .showCamera(true)
                        .singleSelect(true)
                        .crop(false)
                        .imageLoader(new ImageLoader())
                        .createIntent(activity);
                startActivityWithCallback(intent, new ActivityResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        if (data != null) {
                            // The picker returns the chosen paths in the selectItems list; with
                            // single select, the first entry is the picked image.
                            ArrayList<String> imagePaths = data.getStringArrayListExtra("selectItems");
                            String path = imagePaths.get(0);
                            // Customize-size mode keeps the image at its own size. Otherwise the
                            // image is sent to CropImageActivity with the target size, and the
                            // cropped result replaces filePath.
                            if (customizeSize) {
                                filePath = path;
                                showPreview(Uri.fromFile(new File(path)));
                            } else {
                                Intent intent = IntentUtils.newIntent(activity, CropImageActivity.class);
                                intent.putExtra("filePath", path);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("size", size);
                                intent.putExtras(bundle);

                                activity.startActivityWithCallback(intent, new ActivityResultListener() {
                                    @Override
                                    public void onResult(Intent data) {
                                        if (data != null) {
                                            resultUri = data.getData();
                                            showPreview(resultUri);
                                            // The crop result arrives as a Uri; its path is stored
                                            // so returnResult can send a plain file path.
                                            filePath = resultUri.getPath();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // With the colour switch on, OK renders a colour picture at the typed size before
        // returning; with it off, the current filePath is returned as it is.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RandomUtils.hideKeyboard(activity);
                if (pictureBgSwitch.isChecked()) {
                    // If the width or height is empty, nothing happens and the screen stays open.
                    if (widthInput.length() == 0 || heightInput.length() == 0) {
                        return;
                    }
                    // The colour and sizes are read here on the UI thread and captured as finals
                    // for the worker, e.g. inputs 1080 and 1920 give a 1080 by 1920 JPEG.
                    final int color = colorPanel.getColor();
                    final int width = Integer.parseInt(widthInput.getText().toString());
                    final int height = Integer.parseInt(heightInput.getText().toString());
                    // Sets filePath before the thread starts, so the worker writes to the same
                    // path that returnResult later sends.
                    useColorPicturePath();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageUtils.createColorBitmap(color, width, height);
                            ImageUtils.saveAsJpg(bitmap, filePath);

                            // returnResult runs only after saveAsJpg has finished, so the caller
                            // gets a written file; the call moves back to the UI thread to set the
                            // result and finish.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    returnResult();
                                }
                            });
                        }
                    }).start();
                } else
                    returnResult();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This local is separate from the field: the caller's incoming path only chooses the first
        // preview and does not become the returned path.
        String filePath = getIntent().getStringExtra("filePath");
        Uri uri;
        if (filePath != null) {
            uri = Uri.fromFile(new File(filePath));
        } else {
            // In customize-size mode with no incoming path, the preview stays empty; otherwise the
            // bundled art_bg drawable is shown as the default.
            if (customizeSize)
                return;

            uri = UriUtils.fromDrawable(activity, R.drawable.art_bg);
        }

        showPreview(uri);

    }

    /**
     * Reuses the filePath of an earlier colour picture and builds a new one when none is set or
     * it holds a picked image, so repeated colour picks write over the same file and a picked
     * image is kept. For example, a random 8-character suffix gives
     * picture_XXXXXXXX.jpg under the app's Pictures directory.
     */
    private void useColorPicturePath() {
        String prefix = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/picture_";
        if (filePath == null || !filePath.startsWith(prefix)) {
            filePath = prefix + RandomUtils.randomString(8) + ".jpg";
        }
    }

    /**
     * Writes a colour picture at the size from the intent into the colour picture path and shows it.
     */
    public void generateColorPicture(final int color) {
        //存储到本地
        useColorPicturePath();
        // Bitmap creation and JPEG writing run off the UI thread; the preview update is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtils.createColorBitmap(color, size.width, size.height);
                ImageUtils.saveAsJpg(bitmap, filePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Uri is built only after saveAsJpg returns, so the preview reads the
                        // finished file.
                        resultUri = Uri.fromFile(new File(filePath));
                        showPreview(resultUri);
                    }
                });
            }
        }).start();

    }

    /**
     * Loads the preview with both Glide caches off, since colour pictures are rewritten at the
     * same path and a cached copy would show the old colour.
     */
    public void showPreview(Uri uri) {
        Glide.with(activity).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(previewImage);
    }

    /**
     * Returns filePath as the filePath extra with RESULT_OK and closes the screen; the path is
     * null if nothing was chosen.
     */
    public void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every way out, including returnResult and the close button, passes through here, so the exit
     * animation applies to all of them.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_push_transparent, R.anim.activity_push_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadIntentData, because initViews looks up its views.
        setContentView(R.layout.activity_image_settings);

        loadIntentData();
    }

    /**
     * Reports pause and resume to Analytics alongside the lifecycle.
     */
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
