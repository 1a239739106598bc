/*
 * Checks the screen that shows a finished design. Setup writes a one-pixel red PNG into the host's
 * external cache and starts ShowPictureActivity through its static start, passing a template
 * fetched from the served list. It then builds the activity from the intent the host recorded and
 * waits until the picture has loaded. Each test drives the share grid by position, or the options
 * menu, and checks the toast, saved file, broadcast or started intent that results.
 * MakeDesignSupport.reset after each test clears the trial count and the loaded config, so tests
 * do not affect one another.
 */
package com.aldenex.smartps.activitys;

import static com.aldenex.smartps.activitys.MakeDesignSupport.screen;
import static com.aldenex.smartps.activitys.MakeDesignSupport.waitFor;
import static com.aldenex.smartps.activitys.MakeDesignSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.javabeans.StorageInfo;
import com.aldenex.smartps.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.hzw.doodle.DoodleActivity;
import cn.hzw.doodle.DoodleParams;
import server.ContentServerRule;

/**
 * Native graphics mode gives Bitmap real pixels and real PNG encoding, so the written file is an
 * actual picture that the screen can load and save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeDesignShowPictureTest {
    /**
     * Each test runs against a fresh content server, and its base URL feeds MakeDesignSupport.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private ShowPictureActivity activity;
    private GridView shares;
    /**
     * Kept from setup so that the doodle test can check the same path reaches DoodleParams.
     */
    private String filePath;

    @After
    public void reset() throws Exception {
        MakeDesignSupport.reset();
    }

    /** A made picture opens the way the make screens open it. */
    @Before
    public void showAMadePicture() throws Exception {
        // The support constructor resets shared state and loads the served config first; the
        // template lookup and the screen both rely on that config being present.
        MakeDesignSupport support = new MakeDesignSupport(server.getBaseUrl());
        MakeFileInfo template = support.template("ps-make", 1);
        File made = new File(support.host.getExternalCacheDir(), "made.png");
        try (FileOutputStream out = new FileOutputStream(made)) {
            Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        filePath = made.getPath();
        // start shows the success toast at once and only asks the host to start the screen; under
        // Robolectric the host records that intent instead of launching it, so the activity is
        // built from the recorded intent.
        ShowPictureActivity.start(support.host, filePath, template);
        assertEquals("设计成功", ShadowToast.getTextOfLatestToast());
        activity = Robolectric.buildActivity(ShowPictureActivity.class, shadowOf(support.host).getNextStartedActivity()).setup().get();
        TextView tips = activity.findViewById(R.id.design_success_tips);
        // The picture loads in the background; the tips text changing to the success line marks
        // that loading has finished.
        waitFor("the picture", () -> tips.getText().toString().equals("恭喜！设计成功"));
        shares = activity.findViewById(R.id.share_girdview);
        // populateItems lays out the grid's children; without it getChildAt returns null and tap
        // has nothing to click.
        shadowOf(shares).populateItems();
    }

    private void tap(int position) {
        shares.performItemClick(shares.getChildAt(position), position, 0);
    }

    @Test
    public void savesToPicturesPsUnderTheEncodedNameAndTellsTheStorageList() {
        // Grid position 4 is the save entry; the save finishes off the main thread, hence the wait
        // for its toast.
        tap(4);
        waitFor("the save", () -> "保存成功，请在相册里面查看".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file lands in the pictures folder, and its name carries the template's title
        // and size, which StorageInfo.getStorageInfo reads back.
        File[] saved = new File(AppConfig.picturesPsDir).listFiles();
        assertEquals(1, saved.length);
        StorageInfo info = StorageInfo.getStorageInfo(saved[0].getName());
        assertEquals("祝福卡片", info.title);
        assertEquals("600*400", info.size.toSize());
        // The first broadcast sent is the storage-add notice, and it carries the saved file's
        // path.
        Intent added = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("Storage_Add", added.getAction());
        assertEquals(saved[0].getPath(), added.getStringExtra("filePath"));
    }

    @Test
    public void sharesToThePlatformsOrThroughTheChooser() {
        // No share apps are installed, so the platform entries at positions 0, 1 and 2 fail at
        // once with a toast; positions 0 and 1 name the same platform.
        tap(0);
        assertEquals("分享失败，没安装【微信】", ShadowToast.getTextOfLatestToast());
        tap(2);
        assertEquals("分享失败，没安装【QQ】", ShadowToast.getTextOfLatestToast());
        tap(1);
        assertEquals("分享失败，没安装【微信】", ShadowToast.getTextOfLatestToast());
        // Position 3 goes through the system chooser, which is started asynchronously, so the test
        // polls for it.
        tap(3);
        Intent chooser = waitForStarted(activity, intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()));
        assertEquals("选择分享到哪里", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void theDoodleMenuOpensThePictureInTheDoodleScreen() {
        // The menu item opens DoodleActivity with a serialized DoodleParams that names the shown
        // picture as input and the doodle folder as a save directory.
        shadowOf(activity).clickMenuItem(R.id.open_ps_doodle);
        Intent doodle = waitForStarted(activity, screen(DoodleActivity.class));
        DoodleParams params = (DoodleParams) doodle.getSerializableExtra(DoodleActivity.KEY_PARAMS);
        assertEquals(filePath, params.mImagePath);
        assertEquals(AppConfig.doodleDir, params.mSavePath);
        assertTrue(params.mSavePathIsDir);
    }
}
