/*
 * Checks that Glide, built for an activity, hands out the app's AppRequestManager and
 * AppRequestBuilder, and that a bitmap loaded through them is cached in the folder
 * MyLibraryGlideModule.getCachePath names. A 16 by 16 magenta PNG is loaded at 8 by 8 with the
 * RESOURCE strategy and waited on from a worker thread. The cache folder is then polled until it
 * holds entries. Glide is torn down around the test so that the singleton is built against this
 * test's application.
 */
package com.aldenex.smartps.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Glide reaches the app's module through GeneratedAppGlideModuleImpl. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildGlideTest {
    // Glide is a process-wide singleton: another test class may have built it with an earlier
    // application's folders, so this test starts from a fresh one.
    @Before
    @After
    public void tearDown() {
        // Tearing down afterwards as well leaves no instance bound to this application for the
        // next test class.
        Glide.tearDown();
    }

    @Test
    public void glideHandsOutAppRequestManagerAndCachesUnderCachePath() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RequestManager manager = Glide.with(activity);
        assertTrue(manager instanceof AppRequestManager);
        assertTrue(manager.asBitmap() instanceof AppRequestBuilder);

        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        File file = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // RESOURCE caches the decoded, resized result, which is what later lands in the cache
        // folder.
        FutureTarget<Bitmap> target = manager.asBitmap().load(file)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).submit(8, 8);
        // Glide does not allow a blocking get on the main thread, so the wait runs on a separate
        // thread, whose 30 s timeout outlasts the target's 20 s.
        ExecutorService waiter = Executors.newSingleThreadExecutor();
        Bitmap loaded = waiter.submit(() -> target.get(20, TimeUnit.SECONDS)).get(30, TimeUnit.SECONDS);
        waiter.shutdown();
        // The picture is a single colour, so the centre of the 8 by 8 result is still magenta.
        assertEquals(Color.MAGENTA, loaded.getPixel(4, 4));

        // the decoded picture is written to the disk cache just after it is handed out
        File cacheDir = new File(MyLibraryGlideModule.getCachePath(activity));
        String[] entries = cacheDir.list();
        // Polls up to 50 times at 100 ms, about 5 s in all, until the folder holds the journal
        // plus at least one entry.
        for (int i = 0; i < 50 && entries != null && entries.length < 2; i++) {
            Thread.sleep(100);
            entries = cacheDir.list();
        }
        assertTrue(Arrays.toString(entries), entries != null && Arrays.asList(entries).contains("journal"));
        assertTrue(Arrays.toString(entries), entries.length > 1);
        // Glide's default photo cache folder must be missing or empty, so nothing was written
        // there instead.
        assertFalse(Glide.getPhotoCacheDir(activity).exists()
                && Glide.getPhotoCacheDir(activity).list().length > 0);
    }
}
