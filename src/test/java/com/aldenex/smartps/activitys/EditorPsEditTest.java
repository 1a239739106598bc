/*
 * Drives PsEditActivity end to end under Robolectric with native graphics. Menu clicks start
 * screens for a result; the test pops each request with nextRequest, builds the real screen from
 * it via open, and feeds its result back through answer. The sticker view is then rendered into a
 * bitmap and checked by pixel colour, and tapIcon finds a control by its colour before tapping it.
 * setUp builds the editor and its background picture again before every test.
 */
package com.aldenex.smartps.activitys;

import static com.evlalor.activitys.EditorTestSupport.choose;
import static com.evlalor.activitys.EditorTestSupport.decode;
import static com.evlalor.activitys.EditorTestSupport.pickColor;
import static com.evlalor.activitys.EditorTestSupport.waitFor;
import static com.evlalor.activitys.EditorTestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.aldenex.smartps.R;
import com.bubbleseekbar.BubbleSeekBar;
import com.evlalor.activitys.AccessoriesActivity;
import com.evlalor.activitys.AddPictureActivity;
import com.evlalor.activitys.AddTextActivity;
import com.evlalor.activitys.CropImageActivity;
import com.evlalor.lib.DrawableSticker;
import com.evlalor.lib.StickerView;
import com.evlalor.lib.TextSticker;
import com.evlalor.transform.model.FilterType;
import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.PsType;
import com.evlalor.transform.model.ShapeType;
import com.imagepicker.ImagePickerActivity;
import com.nicespinner.NiceSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPsEditTest {
    /**
     * Colours of two corner icons of the selected sticker, which tapIcon finds in the rendered
     * view; in these tests the close icon removes the sticker and the info icon reopens its
     * editing screen.
     */
    private static final int CLOSE_ICON = Color.rgb(211, 47, 47), INFO_ICON = Color.rgb(245, 124, 0);
    private PsEditActivity editor;
    private StickerView stickers;

    @Before
    public void setUp() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 300x400 picture in plain blue, so any blue pixel in a later check is background.
        File background = writePicture("background.png", 300, 400, Color.BLUE, Color.BLUE);
        editor = Robolectric.buildActivity(PsEditActivity.class, new Intent().setData(Uri.fromFile(background))).setup().get();
        stickers = editor.findViewById(R.id.sticker_view);
        // Tests need the sticker view laid out and the background drawn before they render or tap.
        waitFor(() -> stickers.getWidth() > 0 && ((android.widget.ImageView) editor.findViewById(R.id.bg_imageView)).getDrawable() != null);
    }

    /** Starts the screen the editor asked for, as the system would. */
    private <T extends Activity> T open(Class<T> screen, Intent request) {
        // Fails early if the editor asked for a different screen than the test means to drive.
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // Built from the request itself, so extras such as filePath or psInfo reach the screen.
        T activity = Robolectric.buildActivity(screen, request).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private void answer(Intent request, Activity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Feeds the screen's result back under the original request, so the editor's
        // onActivityResult matches its request code.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    private Intent nextRequest() {
        // Takes the next intent the editor started for a result off the queue.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private void addText(String text) {
        shadowOf(editor).clickMenuItem(R.id.add_text);
        Intent request = nextRequest();
        AddTextActivity screen = open(AddTextActivity.class, request);
        ((EditText) screen.findViewById(R.id.activity_editText_text)).setText(text);
        screen.findViewById(R.id.activity_text_info_button_ok).performClick();
        answer(request, screen);
    }

    private void addAccessory(String name) {
        // Counted before the screen opens, so the wait below is for exactly one more sticker.
        int count = stickers.getStickerCount();
        shadowOf(editor).clickMenuItem(R.id.add_accessories);
        Intent request = nextRequest();
        AccessoriesActivity screen = open(AccessoriesActivity.class, request);
        GridView grid = screen.findViewById(R.id.accessories_gridView);
        waitFor(() -> grid.getAdapter() != null);
        AccessoriesActivity.AccessoriesAdapter adapter = (AccessoriesActivity.AccessoriesAdapter) grid.getAdapter();
        // Clicks grid items from the first onward until the selected path ends with the file name,
        // so the grid's order does not matter.
        for (int i = 0; adapter.getSelectedPath() == null || !adapter.getSelectedPath().endsWith(name); i++) {
            adapter.getView(i, null, grid).performClick();
        }
        screen.findViewById(R.id.accessories_button_ok).performClick();
        answer(request, screen);
        waitFor(() -> stickers.getStickerCount() == count + 1);
    }

    private Bitmap render() {
        // Same size as the sticker view, which draws its controls too; native graphics mode gives
        // real pixel values.
        Bitmap bitmap = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps the middle of the icon drawn in this colour at the selected sticker's corner. */
    private void tapIcon(int colour) {
        Bitmap shown = render();
        long sumX = 0, sumY = 0, count = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                int pixel = shown.getPixel(x, y);
                // Sum of channel differences under 12: a pixel of (205, 50, 45) against (211, 47,
                // 47) differs by 6 + 3 + 2 = 11 and counts.
                if (Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                        + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 12) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        assertTrue("icon not shown", count > 0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the centroid of the matching pixels makes a tap on the icon; the
            // coordinates are integer averages.
            stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, sumX / count, sumY / count, 0));
        }
    }

    private static boolean near(int pixel, int r, int g, int b) {
        // Each channel within 23 of the target, a wider margin than tapIcon's summed limit of 12.
        return Math.abs(Color.red(pixel) - r) < 24 && Math.abs(Color.green(pixel) - g) < 24 && Math.abs(Color.blue(pixel) - b) < 24;
    }

    @Test
    public void aPictureGoesThroughPickerCropAndSettingsIntoAShapedFilteredSticker() throws Exception {
        File picture = writePicture("sticker.png", 40, 40);
        shadowOf(editor).clickMenuItem(R.id.add_picture);
        Intent picker = nextRequest();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Answers the image picker directly with a one-item selectItems list, without opening its
        // screen.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // The editor then asks for cropping of the picked file.
        Intent crop = nextRequest();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.getStringExtra("filePath"));
        // The crop answer carries the picture as a file URI in the result data.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent request = nextRequest();
        // After cropping, the settings screen receives the same path.
        assertEquals(picture.getPath(), request.getStringExtra("filePath"));
        AddPictureActivity screen = open(AddPictureActivity.class, request);
        choose((NiceSpinner) screen.findViewById(R.id.shape_NiceSpinner), "圆形");
        choose((NiceSpinner) screen.findViewById(R.id.filter_NiceSpinner), "黑白");
        ((BubbleSeekBar) screen.findViewById(R.id.bubbleSeekBar)).setProgress(50);
        ((Switch) screen.findViewById(R.id.activity_switch_stroke)).setChecked(true);
        ((EditText) screen.findViewById(R.id.stroke_editText)).setText("2");
        // With the stroke switched on at width 2 above, the colour panel sets it to yellow, which
        // the ring check below expects.
        pickColor(screen, screen.findViewById(R.id.activity_text_color_ColorPanelView), "#FFFF00");
        ((Switch) screen.findViewById(R.id.activity_switch_mirror)).setChecked(true);
        screen.findViewById(R.id.add_picture_button).performClick();
        answer(request, screen);

        waitFor(() -> stickers.getStickerCount() == 1);
        // The new sticker is the current one, and its PsInfo keeps the chosen shape and filter.
        PsInfo info = ((DrawableSticker) stickers.getCurrentSticker()).getPsInfo();
        assertEquals(ShapeType.Round, info.imageInfo.shape);
        assertEquals(FilterType.Grayscale, info.imageInfo.filterType);
        Bitmap shown = render();
        // For a 600x800 view, side is 300 and the two samples sit 75 pixels left and right of the
        // centre.
        int side = Math.min(shown.getWidth(), shown.getHeight()) / 2, cx = shown.getWidth() / 2, cy = shown.getHeight() / 2;
        int left = shown.getPixel(cx - side / 4, cy), right = shown.getPixel(cx + side / 4, cy);
        // grey (filtered), mirrored (the green half, lighter in grey, is now on the left), half see-through over blue
        assertTrue(Math.abs(Color.red(left) - Color.green(left)) < 12 && Math.abs(Color.red(right) - Color.green(right)) < 12);
        assertTrue(Color.red(left) > Color.red(right) + 40);
        assertTrue(Color.blue(left) > Color.red(left) + 60);
        // a yellow ring at the edge, blue background outside the circle
        assertTrue(near(shown.getPixel(cx - side / 2 + 2, cy), 255, 255, 0));
        // If the circle's diameter is side, this point lies inside its bounding square but outside
        // it, at (side/2 - side/12) * √2 from the centre: for side 120 that is 50 * 1.41 = 70.7
        // against a radius of 60.
        assertTrue(near(shown.getPixel(cx - side / 2 + side / 12, cy - side / 2 + side / 12), 0, 0, 255));
    }

    @Test
    public void textStickersAreAddedAndTheInfoIconReopensTheirScreenToReplaceThem() {
        addText("Hi");
        waitFor(() -> stickers.getStickerCount() == 1);
        assertEquals("Hi", ((TextSticker) stickers.getCurrentSticker()).getPsInfo().textInfo.text);

        // The info icon of a text sticker starts AddTextActivity again, this time titled 修改.
        tapIcon(INFO_ICON);
        Intent request = nextRequest();
        AddTextActivity screen = open(AddTextActivity.class, request);
        assertEquals("修改", ((TextView) screen.findViewById(R.id.activity_add_text_title)).getText().toString());
        ((EditText) screen.findViewById(R.id.activity_editText_text)).setText("Bye");
        screen.findViewById(R.id.activity_text_info_button_ok).performClick();
        answer(request, screen);
        // Still one sticker: the answer replaced the tapped one instead of adding another.
        assertEquals(1, stickers.getStickerCount());
        assertEquals("Bye", ((TextSticker) stickers.getCurrentSticker()).getPsInfo().textInfo.text);
    }

    @Test
    public void accessoriesAreAddedReopenedAndDeletedThroughTheirIcons() {
        addAccessory("square_blue.png");
        assertEquals(PsType.art, ((DrawableSticker) stickers.getCurrentSticker()).getPsInfo().psType);
        tapIcon(INFO_ICON);
        Intent request = nextRequest();
        assertEquals(AccessoriesActivity.class.getName(), request.getComponent().getClassName());
        // The reopen request carries the sticker's PsInfo, with the type the accessory was added
        // under.
        assertEquals(PsType.art, ((PsInfo) request.getSerializableExtra("psInfo")).psType);

        // The request is left unanswered; the close icon then removes the still-selected sticker.
        tapIcon(CLOSE_ICON);
        assertEquals(0, stickers.getStickerCount());
    }

    @Test
    public void saveWritesTheBackgroundAndStickersWithoutControlsAndShowsThePath() {
        addAccessory("circle_red.png");
        shadowOf(editor).clickMenuItem(R.id.save_picture);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The path lies between the full-width colon and the first line break: for "X：/p/a.jpg\nY"
        // it is "/p/a.jpg".
        String path = message.substring(message.indexOf('：') + 1, message.indexOf('\n'));
        Bitmap saved = decode(path);
        assertTrue(path.endsWith(".jpg"));
        // Saved at the sticker view's width, so the sample points below line up with view
        // coordinates.
        assertEquals(stickers.getWidth(), saved.getWidth());
        int side = Math.min(saved.getWidth(), saved.getHeight()) / 2, cx = saved.getWidth() / 2, cy = saved.getHeight() / 2;
        // The centre shows the red accessory, and a point three quarters of side left of centre
        // shows blue background.
        assertTrue(near(saved.getPixel(cx, cy), 229, 57, 53));
        assertTrue(near(saved.getPixel(cx - side / 2 - side / 4, cy), 0, 0, 255));
        // the sticker's corner shows the background, not the delete icon
        assertTrue(near(saved.getPixel(cx - side / 2, cy - side / 2), 0, 0, 255));
    }

    @Test
    public void saveWithNoStickerSaysTheContentIsBlank() {
        shadowOf(editor).clickMenuItem(R.id.save_picture);
        assertEquals("内容空白", ShadowToast.getTextOfLatestToast());
        // The blank case stops before any dialog is shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareHandsTheSavedPictureToTheShareBoard() {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // WeChat must be installed for its entry to appear on the board.
        shadowOf(editor.getPackageManager()).installPackage(weixin);
        addAccessory("diamond_green.png");
        shadowOf(editor).clickMenuItem(R.id.share_picture);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog board = ShadowDialog.getLatestDialog();
        GridView platforms = board.findViewById(R.id.share_layout_view_root_content_gridView);
        for (int i = 0; i < platforms.getChildCount(); i++) {
            TextView entry = platforms.getChildAt(i).findViewById(R.id.share_layout_view_menu_item_text_view);
            if (entry.getText().toString().equals("微信")) {
                entry.performClick();
            }
        }
        // The log shows that a picture of exactly the sticker view's size was handed to WeChat.
        assertEquals("WEIXIN image " + stickers.getWidth() + "x" + stickers.getHeight(),
                ShadowLog.getLogsForTag("ShareAction").get(0).msg);
    }

    @Test
    public void backClosesTheRightMenuFirst() {
        View decor = editor.getWindow().getDecorView();
        // Starts 2 pixels from the right edge at half height and drags 150 pixels left, the
        // gesture that opens the right menu.
        int x = decor.getWidth() - 2, y = decor.getHeight() / 2;
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 150, y, 0));
        editor.onBackPressed();
        // The first back only closes that menu, leaving the editor running.
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
