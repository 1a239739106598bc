/*
 * Drives the editor's screens (add text, add picture, accessories, crop and image settings)
 * through Robolectric: each test starts an activity from an Intent, works its widgets, taps OK and
 * reads the PsInfo, Uri or file path the screen sets as its result. Editing is tested by feeding a
 * returned PsInfo back in as the "psInfo" extra and checking that the widgets are filled from it.
 * Screens that load or save pictures work off the main thread, so the tests use
 * EditorTestSupport.waitFor to poll while running the main looper. Pickers and dropdowns are
 * operated through EditorTestSupport.choose and pickColor, and the results of child screens are
 * injected with shadowOf(activity).receiveResult.
 */
package com.evlalor.activitys;

import static com.evlalor.activitys.EditorTestSupport.choose;
import static com.evlalor.activitys.EditorTestSupport.decode;
import static com.evlalor.activitys.EditorTestSupport.pickColor;
import static com.evlalor.activitys.EditorTestSupport.waitFor;
import static com.evlalor.activitys.EditorTestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.aldenex.smartps.R;
import com.bubbleseekbar.BubbleSeekBar;
import com.colorpickerview.view.ColorPanelView;
import com.cropimageview.CropImageView;
import com.evlalor.transform.model.FilterType;
import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.PsTextInfo;
import com.evlalor.transform.model.PsType;
import com.evlalor.transform.model.ShapeType;
import com.evlalor.transform.model.StickerImageInfo;
import com.imagepicker.ImagePickerActivity;
import com.nicespinner.NiceSpinner;
import com.renbera.libs.beans.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreensTest {

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards runs anything the screen posted while starting, so widgets are filled before the
     * test reads them. The Intent is given the target class here, so callers pass only extras.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Asserts RESULT_OK before returning the result Intent, so a screen that set no result or
     * another code fails the test here instead of with a null Intent later.
     */
    private static Intent result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addTextBuildsTheStickerInfoFromTheFieldsAndMeasuresItInAdaptiveMode() {
        // A bare Intent with no "psInfo" extra opens the screen in add mode, titled "添加".
        AddTextActivity activity = start(AddTextActivity.class, new Intent());
        assertEquals("添加", text(activity, R.id.activity_add_text_title));
        // The text holds a newline and tag-like markup; the test later expects it back unchanged
        // in textInfo.text.
        type(activity, R.id.activity_editText_text, "你好\n<b>世界</b>");
        type(activity, R.id.activity_text_x, "12.5");
        type(activity, R.id.activity_text_y, "-3");
        type(activity, R.id.activity_text_radius, "6");
        type(activity, R.id.activity_text_scale, "1.5");
        type(activity, R.id.activity_text_stroke, "2");
        // Font size comes from the dropdown entry "24", and textInfo.fontSize is then expected to
        // be 24.
        choose((NiceSpinner) activity.findViewById(R.id.activity_text_size_Spinner), "24");
        ((CheckBox) activity.findViewById(R.id.activity_checkbox_bold)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.activity_checkbox_underline)).setChecked(true);
        activity.findViewById(R.id.activity_radioButton_center).performClick();
        ((Switch) activity.findViewById(R.id.activity_switch_hollow)).setChecked(true);
        // Two panels: the first sets the font colour, the second the background, which the result
        // keeps in PsInfo.layer with its 0x80 alpha (see the check on layer below).
        pickColor(activity, activity.findViewById(R.id.activity_text_color_ColorPanelView), "#FF0000FF");
        pickColor(activity, activity.findViewById(R.id.activity_text_bg_ColorPanelView), "#80FFFF00");
        activity.findViewById(R.id.activity_text_info_button_ok).performClick();

        PsInfo info = (PsInfo) result(activity).getSerializableExtra("psInfo");
        assertEquals(PsType.text, info.psType);
        assertEquals(12.5f, info.x, 0);
        assertEquals(-3f, info.y, 0);
        assertEquals(6f, info.cornerRadius, 0);
        assertEquals(1.5f, info.scale, 0);
        assertEquals(2, info.strokeWidth);
        // The background colour's alpha survives: 0x80FFFF00 is half-transparent yellow.
        assertEquals(0x80FFFF00, info.layer);
        PsTextInfo text = info.textInfo;
        assertEquals("你好\n<b>世界</b>", text.text);
        assertEquals(24, text.fontSize);
        assertEquals(0xFF0000FF, text.fontColor);
        // The test expects shadowEnabled after only the hollow switch was turned on, italic off
        // since it was never ticked, and editable true while the adaptive size switch keeps its
        // default.
        assertTrue(text.isBoldText && text.isUnderline && !text.isItalic && text.shadowEnabled && text.editable);
        // The centre radio button maps to Layout.Alignment.ALIGN_CENTER.
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.alignment);
        // adaptive: the size is the measured text, two lines of 24sp, within 80% of the screen
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // In adaptive mode the width is measured from the text and capped at 80% of the screen
        // width, computed in integers: for a 320 px screen, 320 * 8 / 10 = 256.
        assertTrue(info.width > 24 && info.width <= screenWidth * 8 / 10);
        // Two lines of 24sp text need more than 48 px of height.
        assertTrue(info.height > 2 * 24);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addTextKeepsATypedSizeAndReopensAnExistingSticker() {
        AddTextActivity activity = start(AddTextActivity.class, new Intent());
        type(activity, R.id.activity_editText_text, "Hi");
        ((Switch) activity.findViewById(R.id.activity_switch_adaptive_size)).setChecked(false);
        // The width field is then filled with a value that is not "0", so switching off never
        // leaves a zero size.
        assertFalse(text(activity, R.id.activity_text_width).equals("0"));
        type(activity, R.id.activity_text_width, "300");
        type(activity, R.id.activity_text_height, "120");
        activity.findViewById(R.id.activity_text_info_button_ok).performClick();
        PsInfo info = (PsInfo) result(activity).getSerializableExtra("psInfo");
        assertEquals(300, info.width);
        assertEquals(120, info.height);
        // A sticker with a typed size comes back with textInfo.editable false.
        assertFalse(info.textInfo.editable);

        // The returned PsInfo is changed before reopening, to show the edit screen reads these
        // fields from the extra and not from defaults.
        info.textInfo.isItalic = true;
        info.textInfo.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        // Passing the PsInfo as "psInfo" opens edit mode: title and OK button both read "修改".
        AddTextActivity edit = start(AddTextActivity.class, new Intent().putExtra("psInfo", info));
        assertEquals("修改", text(edit, R.id.activity_add_text_title));
        assertEquals("修改", text(edit, R.id.activity_text_info_button_ok));
        assertEquals("Hi", text(edit, R.id.activity_editText_text));
        assertEquals("300", text(edit, R.id.activity_text_width));
        assertFalse(((Switch) edit.findViewById(R.id.activity_switch_adaptive_size)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.activity_checkbox_italic)).isChecked());
        // ALIGN_OPPOSITE is shown as the right radio button.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.activity_radioButton_right)).isChecked());
        assertEquals(info.textInfo.fontColor, ((ColorPanelView) edit.findViewById(R.id.activity_text_color_ColorPanelView)).getColor());
        type(edit, R.id.activity_editText_text, "Bye");
        edit.findViewById(R.id.activity_text_info_button_ok).performClick();
        PsInfo changed = (PsInfo) result(edit).getSerializableExtra("psInfo");
        assertEquals("Bye", changed.textInfo.text);
        // The typed width of 300 carries over when only the text is changed and OK is tapped
        // again.
        assertEquals(300, changed.width);
        assertTrue(changed.textInfo.isItalic);
    }

    @Test
    public void addTextReturnsNothingWhileAFieldIsEmpty() {
        AddTextActivity activity = start(AddTextActivity.class, new Intent());
        Button ok = activity.findViewById(R.id.activity_text_info_button_ok);
        // With the text field empty, OK neither finishes the screen nor sets a result.
        ok.performClick();
        assertFalse(activity.isFinishing());
        type(activity, R.id.activity_editText_text, "Hi");
        // An emptied scale field blocks OK in the same way, even with text present.
        type(activity, R.id.activity_text_scale, "");
        ok.performClick();
        assertFalse(activity.isFinishing());
        // No result Intent was set by either tap.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void addPictureReturnsThePictureWithItsShapeOpacityStrokeMirrorAndFilter() throws Exception {
        File picture = writePicture("add.png", 40, 40);
        AddPictureActivity activity = start(AddPictureActivity.class, new Intent().putExtra("filePath", picture.getPath()));
        // The picture is loaded into the preview on a worker thread; widgets that depend on it are
        // only worked after the drawable appears.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.add_picture_ImageView)).getDrawable() != null);
        // Choosing "圆角" reveals the corner radius field, checked just below.
        choose((NiceSpinner) activity.findViewById(R.id.shape_NiceSpinner), "圆角");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.round_editText).getVisibility());
        type(activity, R.id.round_editText, "8");
        choose((NiceSpinner) activity.findViewById(R.id.filter_NiceSpinner), "黑白");
        ((BubbleSeekBar) activity.findViewById(R.id.bubbleSeekBar)).setProgress(60);
        ((Switch) activity.findViewById(R.id.activity_switch_stroke)).setChecked(true);
        type(activity, R.id.stroke_editText, "3");
        // "#00FF00" is expected back as Color.GREEN in strokeColor.
        pickColor(activity, activity.findViewById(R.id.activity_text_color_ColorPanelView), "#00FF00");
        ((Switch) activity.findViewById(R.id.activity_switch_mirror)).setChecked(true);
        activity.findViewById(R.id.add_picture_button).performClick();

        Intent data = result(activity);
        // The result carries the picture both as the Intent's data Uri and as imageInfo.path.
        assertEquals(picture.getPath(), data.getData().getPath());
        PsInfo info = (PsInfo) data.getSerializableExtra("psInfo");
        assertEquals(PsType.picture, info.psType);
        assertEquals(60, info.opacity);
        assertEquals(3, info.strokeWidth);
        assertEquals(Color.GREEN, info.strokeColor);
        assertEquals(8f, info.cornerRadius, 0);
        assertTrue(info.mirrored);
        // The test expects the "圆角" entry to be stored as ShapeType.Circle, and "黑白" as
        // FilterType.Grayscale.
        assertEquals(ShapeType.Circle, info.imageInfo.shape);
        assertEquals(FilterType.Grayscale, info.imageInfo.filterType);
        assertEquals(picture.getPath(), info.imageInfo.path);
    }

    @Test
    public void addPictureReopensAStickerWithItsSettings() throws Exception {
        // A PsInfo built by hand stands for a picture sticker being reopened; every field set here
        // is later read back from the widgets.
        PsInfo info = new PsInfo();
        info.psType = PsType.picture;
        info.opacity = 40;
        info.strokeWidth = 4;
        info.strokeColor = Color.BLUE;
        info.mirrored = true;
        info.cornerRadius = 12.7f;
        info.imageInfo = new StickerImageInfo();
        info.imageInfo.path = writePicture("edit.png", 20, 20).getPath();
        info.imageInfo.shape = ShapeType.Circle;
        info.imageInfo.filterType = FilterType.ColorFilte;
        AddPictureActivity activity = start(AddPictureActivity.class, new Intent().putExtra("psInfo", info));
        // The "psInfo" extra puts the screen in edit mode: title "图片修改", button "修改".
        assertEquals("图片修改", text(activity, R.id.add_picture_title));
        assertEquals("修改", text(activity, R.id.add_picture_button));
        // FilterType.ColorFilte is shown as "朦胧" and ShapeType.Circle as "圆角", the same names the
        // add test chose from.
        assertEquals("朦胧", text(activity, R.id.filter_NiceSpinner));
        assertEquals("圆角", text(activity, R.id.shape_NiceSpinner));
        // cornerRadius 12.7 is shown as "12": the fraction is dropped, not rounded up.
        assertEquals("12", text(activity, R.id.round_editText));
        // Opacity 40 is shown both as the label "40%" and as the seek bar's progress.
        assertEquals("40%", text(activity, R.id.bg_alpha_textView));
        assertEquals(40, ((BubbleSeekBar) activity.findViewById(R.id.bubbleSeekBar)).getProgress());
        assertEquals("4", text(activity, R.id.stroke_editText));
        // emptied width and radius fields count as 0
        type(activity, R.id.stroke_editText, "");
        type(activity, R.id.round_editText, "");
        activity.findViewById(R.id.add_picture_button).performClick();
        PsInfo changed = (PsInfo) result(activity).getSerializableExtra("psInfo");
        assertEquals(0, changed.strokeWidth);
        assertEquals(0f, changed.cornerRadius, 0);
        // Settings the test did not touch (opacity, stroke colour, mirror, filter, path) come back
        // as they were given.
        assertEquals(40, changed.opacity);
        assertEquals(Color.BLUE, changed.strokeColor);
        assertTrue(changed.mirrored);
        assertEquals(FilterType.ColorFilte, changed.imageInfo.filterType);
        assertEquals(info.imageInfo.path, changed.imageInfo.path);
    }

    @Test
    public void accessoriesListTheBundledPicturesAndReturnTheChosenOne() {
        AccessoriesActivity activity = start(AccessoriesActivity.class, new Intent());
        GridView grid = activity.findViewById(R.id.accessories_gridView);
        waitFor(() -> grid.getAdapter() != null);
        // The grid lists three bundled pictures once its adapter is set on a worker thread.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("添加饰品", text(activity, R.id.accessories_title_textView));
        // OK before any picture is chosen does not finish the screen.
        activity.findViewById(R.id.accessories_button_ok).performClick();
        assertFalse(activity.isFinishing());

        // Clicking the view made for position 1 chooses the second picture; the preview becomes
        // visible once it is shown.
        grid.getAdapter().getView(1, null, grid).performClick();
        waitFor(() -> activity.findViewById(R.id.currentImageView).getVisibility() == View.VISIBLE);
        ((Switch) activity.findViewById(R.id.accessories_switch_mirror)).setChecked(true);
        activity.findViewById(R.id.accessories_button_ok).performClick();
        Intent data = result(activity);
        PsInfo info = (PsInfo) data.getSerializableExtra("psInfo");
        // Accessories come back as PsType.art, with the chosen file both as data Uri and
        // imageInfo.path.
        assertEquals(PsType.art, info.psType);
        assertTrue(info.mirrored);
        assertEquals(info.imageInfo.path, data.getData().getPath());
        File chosen = new File(info.imageInfo.path);
        // The chosen picture is a real file on disk, named after one of the three bundled
        // pictures.
        assertTrue(chosen.isFile());
        assertTrue(Arrays.asList("circle_red.png", "square_blue.png", "diamond_green.png").contains(chosen.getName()));

        // Reopening with the returned PsInfo titles the screen "修改饰品" and restores the mirror
        // switch; OK without a new choice returns the same path.
        AccessoriesActivity edit = start(AccessoriesActivity.class, new Intent().putExtra("psInfo", info));
        waitFor(() -> ((GridView) edit.findViewById(R.id.accessories_gridView)).getAdapter() != null);
        assertEquals("修改饰品", text(edit, R.id.accessories_title_textView));
        assertTrue(((Switch) edit.findViewById(R.id.accessories_switch_mirror)).isChecked());
        edit.findViewById(R.id.accessories_button_ok).performClick();
        assertEquals(info.imageInfo.path, ((PsInfo) result(edit).getSerializableExtra("psInfo")).imageInfo.path);
    }

    /**
     * Waits for the picture to load into the crop view, taps crop, then waits for the screen to
     * finish, since cropping and saving run off the main thread; the saved result is decoded from
     * the result Uri's path.
     */
    private static Bitmap crop(CropImageActivity activity) {
        waitFor(() -> ((CropImageView) activity.findViewById(R.id.cropImageView)).getDrawable() != null);
        activity.findViewById(R.id.crop_button).performClick();
        waitFor(activity::isFinishing);
        return decode(result(activity).getData().getPath());
    }

    @Test
    public void cropMakesThePictureOfTheGivenSize() throws Exception {
        Intent intent = new Intent().putExtra("filePath", writePicture("crop.png", 80, 40).getPath())
                .putExtra("size", new Size(30, 20));
        CropImageActivity activity = start(CropImageActivity.class, intent);
        // With a fixed size the ratio dropdown is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.crop_spinner).getVisibility());
        Bitmap cropped = crop(activity);
        assertEquals(30, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        // Without the PNG switch the crop is saved as a .jpg file.
        assertTrue(result(activity).getData().getPath().endsWith(".jpg"));
    }

    @Test
    public void cropWithAFreeRatioRotatesSavesPngAndFollowsTheChosenRatio() throws Exception {
        // No Size extra: the ratio is free and the dropdown starts at "自定义".
        Intent intent = new Intent().putExtra("filePath", writePicture("free.png", 80, 40).getPath());
        CropImageActivity activity = start(CropImageActivity.class, intent);
        assertEquals("自定义", text(activity, R.id.crop_spinner));
        ((Switch) activity.findViewById(R.id.crop_png_switch)).setChecked(true);
        // One tap on rotate turns the picture a quarter turn before cropping.
        activity.findViewById(R.id.crop_rotate_button).performClick();
        Bitmap rotated = crop(activity);
        String path = result(activity).getData().getPath();
        // The PNG switch makes the saved file end in .png.
        assertTrue(path.endsWith(".png"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        // Bytes 1 to 3 of a PNG file spell "PNG", so this checks the content, not just the name.
        assertEquals("PNG", new String(head, 1, 3));
        // a quarter turn clockwise: the red left half is now on top
        assertTrue(rotated.getHeight() > rotated.getWidth());
        // Samples sit 2 px from the top and bottom edges, clear of edge blending.
        assertEquals(Color.RED, rotated.getPixel(rotated.getWidth() / 2, 2));
        assertEquals(Color.GREEN, rotated.getPixel(rotated.getWidth() / 2, rotated.getHeight() - 3));

        // A second screen from the same Intent; picking the "1:1" ratio must give a square crop.
        CropImageActivity square = start(CropImageActivity.class, intent);
        choose((NiceSpinner) square.findViewById(R.id.crop_spinner), "1:1");
        Bitmap squared = crop(square);
        assertEquals(squared.getWidth(), squared.getHeight());
    }

    @Test
    public void cropOfAnUnreadableFileSaysTheImageIsInvalid() throws Exception {
        File broken = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        // The file has a picture name but text content, so it cannot be decoded.
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        CropImageActivity activity = start(CropImageActivity.class, new Intent().putExtra("filePath", broken.getPath()));
        // Gives the worker thread time to try and fail the load before the main looper is run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.crop_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Cropping an unreadable picture shows the toast "无效图片!" and leaves the screen open.
        assertEquals("无效图片!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imageSettingsReturnsThePickedPictureCroppedToTheSize() throws Exception {
        // Not customize mode: a picked picture is cropped to the given 50x30 Size.
        Intent intent = new Intent().putExtra("isCustomizeSize", false).putExtra("size", new Size(50, 30));
        ImageSettingsActivity activity = start(ImageSettingsActivity.class, intent);
        // The select button starts ImagePickerActivity for a result; the test answers it by hand
        // with a "selectItems" list.
        activity.findViewById(R.id.image_settings_selete).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        File picture = writePicture("pick.png", 80, 40);
        ArrayList<String> selected = new ArrayList<>(Arrays.asList(picture.getPath()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", selected));

        // A picked picture is sent on to CropImageActivity with its path as "filePath" and the
        // same Size.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.getStringExtra("filePath"));
        Size size = (Size) crop.getSerializableExtra("size");
        assertEquals(50, size.width);
        assertEquals(30, size.height);
        File cropped = writePicture("cropped.png", 50, 30);
        // The crop's answer is a file Uri; OK then returns that file's path as the "filePath"
        // string extra.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        activity.findViewById(R.id.image_settings_button_ok).performClick();
        assertEquals(cropped.getPath(), result(activity).getStringExtra("filePath"));
    }

    /** ImageSettings in customize mode with 纯色背景 on. */
    private static ImageSettingsActivity colourSettings() {
        // Customize mode shows the width and height fields; the 纯色背景 switch makes the screen write
        // a solid-colour picture.
        Intent intent = new Intent().putExtra("isCustomizeSize", true).putExtra("size", new Size(50, 30));
        ImageSettingsActivity activity = start(ImageSettingsActivity.class, intent);
        ((Switch) activity.findViewById(R.id.switch_picture_bg)).setChecked(true);
        return activity;
    }

    /** Types 40 x 20, taps OK and reads the returned picture, checked to be of that size. */
    private static Bitmap okAtTypedSize(ImageSettingsActivity activity) {
        // The screen returns its picture file through the "filePath" extra; its size must be the
        // typed 40x20 and not the Size extra's 50x30.
        type(activity, R.id.image_settings_width, "40");
        type(activity, R.id.image_settings_height, "20");
        activity.findViewById(R.id.image_settings_button_ok).performClick();
        // Writing the picture happens off the main thread, so the result is only read once the
        // screen is finishing.
        waitFor(activity::isFinishing);
        Bitmap colour = decode(result(activity).getStringExtra("filePath"));
        assertEquals(40, colour.getWidth());
        assertEquals(20, colour.getHeight());
        return colour;
    }

    @Test
    public void imageSettingsMakesAColourPictureOfTheTypedSizeFromThePickedOrTheShownColour() throws Exception {
        ImageSettingsActivity activity = colourSettings();
        // The customize size fields are visible in this mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customize_size_layout).getVisibility());
        // a picture picked before the colour is left as it was
        Switch colour = activity.findViewById(R.id.switch_picture_bg);
        // The colour switch is turned off first so the select button picks a picture; the
        // picture's file is later checked to be untouched.
        colour.setChecked(false);
        activity.findViewById(R.id.image_settings_selete).performClick();
        File picture = writePicture("kept.png", 80, 40);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(picture.getPath()))));
        ImageView preview = activity.findViewById(R.id.pre_imageView);
        waitFor(() -> preview.getDrawable() != null);
        // The preview's current drawable is kept so the test can tell when the colour picture
        // replaces it.
        Drawable picked = preview.getDrawable();
        colour.setChecked(true);
        pickColor(activity, activity.findViewById(R.id.image_settings_colorPanel), "#00FF00");
        // the colour picture is first written at the screen's size; the typed size rewrites it
        waitFor(() -> preview.getDrawable() != picked);
        int pixel = okAtTypedSize(activity).getPixel(20, 10);
        // A tolerance of 16 per channel is allowed around pure green.
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16);
        // The picked 80x40 picture still has its own width: making the colour picture wrote a
        // separate file.
        assertEquals(80, decode(picture.getPath()).getWidth());

        // With no colour picked, OK returns a picture of the colour the panel shows.
        ImageSettingsActivity unpicked = colourSettings();
        int shown = ((ColorPanelView) unpicked.findViewById(R.id.image_settings_colorPanel)).getColor();
        // With the width field emptied, OK does nothing; after the typed size it goes through.
        type(unpicked, R.id.image_settings_width, "");
        unpicked.findViewById(R.id.image_settings_button_ok).performClick();
        assertFalse(unpicked.isFinishing());
        pixel = okAtTypedSize(unpicked).getPixel(20, 10);
        // With no colour picked, the picture takes the panel's initial colour, within 16 per
        // channel.
        assertTrue(Math.abs(Color.red(pixel) - Color.red(shown)) < 16 && Math.abs(Color.green(pixel) - Color.green(shown)) < 16);
    }
}
