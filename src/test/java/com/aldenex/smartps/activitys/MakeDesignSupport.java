/*
 * Helpers shared by the make-screen tests. An instance owns a resumed host AppCompatActivity,
 * resets process-wide state, and loads the served config into AppInfo. template then fetches a
 * list page through HttpUtils and picks one entry by id, and openIntent lets MakeFileInfo start
 * its screen from the host and returns the recorded intent. The static helpers type into input
 * rows and poll the main looper until a condition holds, so tests can wait on work that finishes
 * on background threads.
 */
package com.aldenex.smartps.activitys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.aldenex.smartps.R;

import com.aldenex.smartps.javabeans.AppInfo;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.util.AppConfig;
import com.renbera.libs.net.HttpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the making tests share: a host screen standing for the list that opens a template, the
 * config and templates from the server stand-in, and waiting for background work.
 */
class MakeDesignSupport {
    /**
     * Built through setup, so it is a resumed activity; it serves as the context for requests and
     * as the screen that starts a template's activity.
     */
    final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** Loads the served startup config into AppInfo, as MainActivity does. */
    MakeDesignSupport(String baseUrl) throws Exception {
        // Resetting before loading keeps a config or trial count left by an earlier test from
        // leaking in.
        reset();
        String config = HttpUtils.get(baseUrl + "config");
        // The config body is JSON whose conf field holds the string that AppInfo stores.
        AppInfo.setAppInfo(host, new JSONObject(config).optString("conf"));
    }

    /** Clears the process-wide state the making screens keep: the trial count and the loaded config. */
    static void reset() throws Exception {
        AppConfig.unusedFlag = 0;
        // AppInfo keeps the loaded config in a private static field; setting it to null through
        // reflection, with a null target because the field is static, makes the next test load it
        // afresh.
        Field config = AppInfo.class.getDeclaredField("appInfo");
        config.setAccessible(true);
        config.set(null, null);
    }

    /** A template of the test list "f-make": page 1 holds the free ones, page 2 the priced ones. */
    MakeFileInfo template(String id, int page) {
        // The list name is always f-make and only the page changes, so the requested id must exist
        // on that page or the lookup fails.
        String body = HttpUtils.request(host, HttpUtils.getListUrl(host, "f-make", page));
        for (MakeFileInfo info : MakeFileInfo.getMakFileInfoList(body, false, page).makeFileInfos) {
            // The first entry whose id matches is returned.
            if (info.id.equals(id)) return info;
        }
        throw new AssertionError("no template " + id);
    }

    /** The intent the list builds when the template is tapped. */
    Intent openIntent(MakeFileInfo info) {
        MakeFileInfo.openMakePictureItem(host, info);
        // getNextStartedActivity removes the recorded intent, so each call hands back a fresh one,
        // or null if opening the template started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    /** Types into an input row of MakeTextureActivity the way a user does: a tap focuses it, then the text goes in. */
    static void type(Activity activity, int row, String text) {
        ListView inputs = activity.findViewById(R.id.inputListView);
        // Rows exist only after populateItems; the row index then picks a child of the laid-out
        // list.
        shadowOf(inputs).populateItems();
        EditText edit = inputs.getChildAt(row).findViewById(R.id.editText);
        // The ACTION_UP touch comes before focus and text, so any handling the field does on a tap
        // runs before the text arrives.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        edit.requestFocus();
        edit.setText(text);
    }

    /**
     * Polls for up to 30 seconds of wall time. Each round runs what is queued on the main looper,
     * where background results are posted, tests the condition, then sleeps 20 ms so worker
     * threads can progress. On timeout the test fails naming what was awaited, and an interrupt is
     * rethrown unchecked.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the screen to start an activity the test wants, e.g. a crop or GetVipActivity. */
    static Intent waitForStarted(Activity activity, Predicate<Intent> wanted) {
        // A one-slot array lets the lambda keep the match, since a lambda cannot assign a local
        // variable.
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> {
            // Each poll takes the next recorded intent and drops it if it does not match, so
            // intents started before the wanted one are consumed along the way.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && wanted.test(intent)) started[0] = intent;
            return started[0] != null;
        });
        return started[0];
    }

    static Predicate<Intent> screen(Class<?> target) {
        // Intents without a component, such as a chooser, never match; the others match on the
        // exact class name.
        return intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName());
    }
}
