/*
 * Checks MakeOnlineActivity, which sends a typed name to the content server, processes the picture
 * that comes back and composes it on a template. Each test gets a template from MakeDesignSupport,
 * which is built from the server's base URL before each test and reset after it. The open helper
 * then types a name and presses make. The tests cover the name rules, the VIP prompt for a priced
 * template, the masking and transparency applied to the picture, cancelling, and the design error
 * when the answer lacks the target or its picture can't be fetched.
 */
package com.aldenex.smartps.activitys;

import static com.aldenex.smartps.activitys.MakeDesignSupport.screen;
import static com.aldenex.smartps.activitys.MakeDesignSupport.waitFor;
import static com.aldenex.smartps.activitys.MakeDesignSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.MakeFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.ContentServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeDesignOnlineTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private MakeDesignSupport support;

    @After
    public void reset() throws Exception {
        MakeDesignSupport.reset();
    }

    @Before
    public void loadConfig() throws Exception {
        support = new MakeDesignSupport(server.getBaseUrl());
    }

    /**
     * Opens the activity for the template, types the name and presses make in one go; a test that
     * retypes reuses the activity returned here.
     */
    private MakeOnlineActivity open(MakeFileInfo template, String name) {
        MakeOnlineActivity activity = Robolectric.buildActivity(MakeOnlineActivity.class, support.openIntent(template)).setup().get();
        ((EditText) activity.findViewById(R.id.make_online_edittext)).setText(name);
        activity.findViewById(R.id.make_online_Button).performClick();
        return activity;
    }

    @Test
    public void namesFollowTheLengthAndEnglishRulesAndAPricedTemplateAsksForVip() {
        // The 2 given here comes back as the price extra on the GetVipActivity intent, which makes
        // this template a priced one.
        MakeFileInfo art = support.template("online-art", 2);
        // A Chinese name breaks the English-only rule, and the single letter A breaks the length
        // rule; each shows its toast.
        open(art, "名字");
        assertEquals("只能为英文", ShadowToast.getTextOfLatestToast());
        MakeOnlineActivity activity = open(art, "A");
        assertEquals("输入有误！", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.make_online_edittext)).setText("Anna Lee");
        activity.findViewById(R.id.make_online_Button).performClick();
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(vip).getMessage().toString().contains("会员专属"));
        vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent getVip = waitForStarted(activity, screen(GetVipActivity.class));
        assertEquals("英文签名", getVip.getStringExtra("title"));
        assertEquals("online-art", getVip.getStringExtra("id"));
        assertEquals(2f, getVip.getFloatExtra("price", 0), 0.001f);
    }

    @Test
    public void makesTheNamePictureWithMosaicAndTransparencyOnTheTemplate() {
        MakeOnlineActivity activity = open(support.template("online-mosaic", 1), "ABCD");
        Intent shown = waitForStarted(activity, screen(ShowPictureActivity.class));

        // The served picture (400x160, red name on white) with its left half covered white, then
        // every white pixel made transparent.
        Bitmap result = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "tmp/ABCD-sign-半边签名.tmp").getPath());
        // opaque finds no pixel with alpha in columns 0 to 200, the masked half, but finds the red
        // name in 200 to 400; the white corner at 390,5 is fully transparent.
        assertEquals(400, result.getWidth());
        assertEquals(0, opaque(result, 0, 200));
        assertTrue(opaque(result, 200, 400) > 100);
        assertEquals(Color.TRANSPARENT, result.getPixel(390, 5));

        // Composed centred on the template picture (480x200).
        Bitmap made = BitmapFactory.decodeFile(shown.getStringExtra("filePath"));
        assertEquals(480, made.getWidth());
        assertEquals(200, made.getHeight());
    }

    @Test
    public void cancellingTheProgressSaysSo() {
        open(support.template("online-mosaic", 1), "ABCD");
        // The progress dialog shows as soon as make is pressed; its positive button cancels, and
        // the 取消设计 toast comes asynchronously, so waitFor polls for it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        ((ProgressDialog) progress).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cancel toast", () -> "取消设计".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAnswerWithoutTheTargetShowsTheDesignErrorWhoseRestartRestartsTheApp() {
        MakeFileInfo template = support.template("online-mosaic", 1);
        // Renaming the target id in the template's raw text from sign to unknown means the answer
        // lacks the target the template names, which ends in the design error.
        template.allText = template.allText.replace("<id>sign</id>", "<id>unknown</id>");
        MakeOnlineActivity activity = open(template, "ABCD");
        waitForDesignError();
        // The main looper is idled so the dialog is fully shown before its negative button
        // restarts the app from SplashActivity and finishes this activity.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForStarted(activity, screen(SplashActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMadePictureThatCannotBeFetchedEndsTheMakingWithTheDesignError() {
        // The answer names its picture, but the server has none under this domain.
        MakeFileInfo template = support.template("online-mosaic", 1);
        // Swapping online/ for files/ in the domain points the answer's picture at a place where
        // the server has nothing.
        template.allText = template.allText.replace("online/</domain>", "files/</domain>");
        open(template, "ABCD");
        waitForDesignError();
        // After the design error, no progress dialog may remain on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /**
     * Polls until the latest alert dialog has the title 设计失败！; String.valueOf turns a null title
     * into the text null, so the comparison cannot throw.
     */
    private static void waitForDesignError() {
        waitFor("the design error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "设计失败！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /**
     * Counts pixels with alpha above zero over the full height, from column left inclusive to
     * right exclusive; on a 400-wide picture, 0 to 200 covers exactly the left half.
     */
    private static int opaque(Bitmap bitmap, int left, int right) {
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = left; x < right; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) found++;
            }
        }
        return found;
    }
}
