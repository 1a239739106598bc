/*
 * Drives the popup menu that CreatePsMenu.showCreatePsMenu opens over a BaseActivity for a 300 by
 * 400 size. Robolectric records each started activity instead of launching it. The tests therefore
 * take the next recorded intent, check its target and extras, and feed back a RESULT_OK result to
 * move the menu on to its next step. The chains covered are pick, crop and edit for the first
 * item; pick, crop and doodle for the second; the puzzle for the third; and the settings results
 * that let the first two items skip the picker.
 */
package com.aldenex.smartps.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.PsEditActivity;
import com.aldenex.smartps.util.AppConfig;
import com.evlalor.activitys.CropImageActivity;
import com.evlalor.activitys.ImageSettingsActivity;
import com.imagepicker.ImagePickerActivity;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.beans.Size;
import com.xiaopo.flying.photolayout.PuzzleMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import cn.hzw.doodle.DoodleActivity;
import cn.hzw.doodle.DoodleParams;

@RunWith(RobolectricTestRunner.class)
public class EditorCreatePsMenuTest {
    private BaseActivity activity;
    /**
     * The popup's content view, in which the menu items are looked up by id.
     */
    private View menu;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Button anchor = new Button(activity);
        // The button is the anchor the popup is shown against, so it must be in the window first.
        activity.setContentView(anchor);
        CreatePsMenu.showCreatePsMenu(activity, anchor, new Size(300, 400));
        // The menu is read back from the most recent popup that the application shadow recorded.
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private Intent request(Class<?> screen) {
        // Takes the next activity started for a result and fails if its target is not the expected
        // class; the intent is returned so it can be answered.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent started(Class<?> screen) {
        // The same check, for an activity started without expecting a result.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void answer(Intent request, Intent data) {
        // Delivers the result to the activity as if the requested screen had finished with
        // RESULT_OK and this data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    private void pick(String path) {
        // Answers the picker with a one-item list under "selectItems", the extra the menu reads
        // the picked path from.
        answer(request(ImagePickerActivity.class),
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(path))));
    }

    @Test
    public void firstItemPicksAPictureCropsItToTheContainerAndOpensTheEditor() {
        menu.findViewById(R.id.ps_menu_layout1).performClick();
        pick("/sdcard/DCIM/a.jpg");
        Intent crop = request(CropImageActivity.class);
        // The crop request carries the picked path and the full 300 by 400 size.
        assertEquals("/sdcard/DCIM/a.jpg", crop.getStringExtra("filePath"));
        Size size = (Size) crop.getSerializableExtra("size");
        assertEquals(300, size.width);
        assertEquals(400, size.height);
        answer(crop, new Intent().setData(Uri.parse("file:///cache/picture_1.jpg")));
        // The crop result's file URI is passed on, so the editor opens on its path.
        assertEquals("/cache/picture_1.jpg", started(PsEditActivity.class).getData().getPath());
    }

    @Test
    public void settingsResultsMakeTheNextTapSkipThePicker() {
        menu.findViewById(R.id.ps_menu_settings1).performClick();
        Intent settings = request(ImageSettingsActivity.class);
        // The first settings entry asks for a fixed size and passes the menu's size along.
        assertFalse(settings.getBooleanExtra("isCustomizeSize", true));
        assertEquals(300, ((Size) settings.getSerializableExtra("size")).width);
        answer(settings, new Intent().putExtra("filePath", "/files/background.jpg"));
        menu.findViewById(R.id.ps_menu_layout1).performClick();
        // After a settings result, the first item starts the editor at once on the returned file,
        // with no picker request.
        assertEquals("/files/background.jpg", started(PsEditActivity.class).getData().getPath());

        menu.findViewById(R.id.ps_menu_settings2).performClick();
        settings = request(ImageSettingsActivity.class);
        assertTrue(settings.getBooleanExtra("isCustomizeSize", false));
        answer(settings, new Intent().putExtra("filePath", "/files/colour.jpg"));
        menu.findViewById(R.id.ps_menu_layout2).performClick();
        // The doodle request draws on the settings picture and saves into AppConfig.doodleDir,
        // marked as a folder.
        DoodleParams params = (DoodleParams) request(DoodleActivity.class).getSerializableExtra(DoodleActivity.KEY_PARAMS);
        assertEquals("/files/colour.jpg", params.mImagePath);
        assertEquals(AppConfig.doodleDir, params.mSavePath);
        assertTrue(params.mSavePathIsDir);

        // the settings screen reopens on the stored picture
        menu.findViewById(R.id.ps_menu_settings2).performClick();
        assertEquals("/files/colour.jpg", request(ImageSettingsActivity.class).getStringExtra("filePath"));
    }

    @Test
    public void secondItemDoodlesOnAPickedAndCroppedPictureAndThirdOpensThePuzzle() {
        menu.findViewById(R.id.ps_menu_layout2).performClick();
        pick("/sdcard/DCIM/b.jpg");
        Intent crop = request(CropImageActivity.class);
        // The second item's crop gets no size, unlike the first item's fixed 300 by 400.
        assertEquals(null, crop.getSerializableExtra("size"));
        answer(crop, new Intent().setData(Uri.parse("file:///cache/picture_2.jpg")));
        DoodleParams params = (DoodleParams) request(DoodleActivity.class).getSerializableExtra(DoodleActivity.KEY_PARAMS);
        assertEquals("/cache/picture_2.jpg", params.mImagePath);

        menu.findViewById(R.id.ps_menu_layout3).performClick();
        // The puzzle is started plainly, so no result is expected.
        started(PuzzleMainActivity.class);
    }
}
