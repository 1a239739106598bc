/*
 * Checks the events Analytics sends by reading the MobclickAgent log tag. Each line is the event
 * name, a space, and its parameters as key=value pairs ending in channel. It also checks the
 * debuggable gate and the device id file.
 */
package com.aldenex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    /**
     * Calls three gated events, then init_failure, which passes the debuggable gate.
     */
    private void trackGatedAndUngated() {
        Analytics.trackInitSuccess(context, "MainActivity");
        Analytics.trackFreeDesign(context, "海报", "ps", 0f);
        Analytics.trackPayDesign(context, "海报", "online");
        Analytics.trackInitFailure(context, "MainActivity");
    }

    @Test
    public void eventsCarryTheChannel() {
        Analytics.trackSaveDesign(context, "PS_1.png");
        Analytics.trackConvertCode(context, "AB12", 3f);
        assertEquals("saveDesign savePath=PS_1.png&channel=official", events().get(0));
        assertEquals("convertCode convertCode=AB12&price=3.0&channel=official", events().get(1));
    }

    @Test
    public void debuggableBuildSkipsInitSuccessAndDesignEvents() {
        // Sets the flag on the app's live ApplicationInfo; the later clear shows the gate is read
        // at every call, not once.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        trackGatedAndUngated();
        assertEquals(1, events().size());
        assertTrue(events().get(0).startsWith("init_failure "));

        context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        trackGatedAndUngated();
        // One event from the debuggable round plus four now, so indexes 1 to 3 are the gated
        // events and index 4 is init_failure.
        assertEquals(5, events().size());
        assertEquals("init_success originView=MainActivity&channel=official", events().get(1));
        assertEquals("free_design type=海报&makeType=ps&price=0.0&channel=official", events().get(2));
        assertEquals("pay_design type=海报&makeType=online&channel=official", events().get(3));
    }

    @Test
    public void deviceIdIsCreatedOnceThenReadBack() {
        File deviceFile = new File(Environment.getExternalStorageDirectory(), "DemoVendorApps/conf/device.cf");
        // No file yet, so the first call has to create it.
        assertTrue(!deviceFile.exists());

        String first = Analytics.loadDeviceId();
        assertEquals(16, first.length());
        assertEquals(first, CommonUtils.readFile(deviceFile.getPath()));
        // The second call returns the stored id instead of making a new one.
        assertEquals(first, Analytics.loadDeviceId());
    }
}
