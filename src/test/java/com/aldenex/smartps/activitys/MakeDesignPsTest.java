/*
 * Checks MakeTextureActivity, which fills a template from typed inputs, select choices and a
 * chosen photo, then draws the result and shows it in ShowPictureActivity. Before each test, a
 * ps-make template is built from the content server's base URL, the activity is opened with it and
 * the camera permission is granted; after each test, MakeDesignSupport is reset. One test walks
 * the whole make: the checks for empty inputs, selects and picture, the custom select entry, the
 * photo taken through gallery and crop, and the font download before drawing. The others cover
 * range selects, the description link, web templates and the sample dialog.
 */
package com.aldenex.smartps.activitys;

import static com.aldenex.smartps.activitys.MakeDesignSupport.screen;
import static com.aldenex.smartps.activitys.MakeDesignSupport.type;
import static com.aldenex.smartps.activitys.MakeDesignSupport.waitFor;
import static com.aldenex.smartps.activitys.MakeDesignSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.javabeans.SelectInfo;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import server.ContentServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeDesignPsTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private MakeDesignSupport support;
    private MakeTextureActivity activity;
    private MakeFileInfo template;

    @After
    public void reset() throws Exception {
        MakeDesignSupport.reset();
    }

    @Before
    public void openTemplate() throws Exception {
        support = new MakeDesignSupport(server.getBaseUrl());
        template = support.template("ps-make", 1);
        activity = Robolectric.buildActivity(MakeTextureActivity.class, support.openIntent(template)).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void makesTheTemplateFromInputsSelectAndPictureAfterDownloadingItsFont() throws Exception {
        Button make = activity.findViewById(R.id.makeTextureButton);
        // Each press of make stops at the first missing part, in the order inputs, selects,
        // picture, and its toast names that part; the test fills them in the same order.
        make.performClick();
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());

        // type fills the input at the given index; both inputs must be set before the select check
        // is reached.
        type(activity, 0, "HAPPY");
        type(activity, 1, "8");
        make.performClick();
        assertEquals("选择框不能为空", ShadowToast.getTextOfLatestToast());

        // The select's last entry is the custom one: it asks for the text.
        ListView selects = activity.findViewById(R.id.selectListView);
        // populateItems makes the ListView lay out its rows, so getChildAt returns them; it is run
        // again after each change to read the updated button.
        shadowOf(selects).populateItems();
        Button select = selects.getChildAt(0).findViewById(R.id.select_text);
        select.performClick();
        // Item 2 opens the text dialog. After its positive button, the main looper is idled so the
        // select button shows GOLD.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.editText)).setText("GOLD");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(selects).populateItems();
        assertTrue(((Button) selects.getChildAt(0).findViewById(R.id.select_text)).getText().toString().contains("GOLD"));
        make.performClick();
        assertEquals("未选择图片", ShadowToast.getTextOfLatestToast());

        choosePictureThroughCrop();

        // The template's font isn't on the device: it is offered for download, then the make goes on.
        make.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt names the font's download file; once accepted, the font is stored as
        // fonts/DejaVuSansMono.ttf in the files dir before ShowPictureActivity starts.
        assertTrue(shadowOf(prompt).getMessage().toString().contains("DejaVuSansMono.odb"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent shown = waitForStarted(activity, screen(ShowPictureActivity.class));
        assertTrue(new File(activity.getFilesDir(), "fonts/DejaVuSansMono.ttf").length() > 0);

        // Pictures are drawn at pictureLevel 3: the text in blue at the top left, the photo at 400,200.
        Bitmap made = BitmapFactory.decodeFile(shown.getStringExtra("filePath"));
        // count samples every second pixel both ways, so a box from 1300,700 to 1550,950 that is
        // all green gives exactly 125 * 125 hits. The photo fills that box entirely, while the
        // text and select boxes need only part of their samples to match.
        assertEquals(1800, made.getWidth());
        assertTrue("blue text", count(made, 120, 60, 1680, 240, Color.BLUE) > 100);
        assertTrue("magenta select", count(made, 120, 420, 1020, 540, Color.MAGENTA) > 50);
        assertEquals("photo", 125 * 125, count(made, 1300, 700, 1550, 950, Color.GREEN));
    }

    @Test
    public void rangeSelectsOfferEveryNumberAndOnlyARangeWithAnInputAsksForText() throws Exception {
        // Both selects run from 1 to 3 and format each number into append. The first has
        // input=null and offers only 1排 to 3排; the second, with input=号, adds the 自定义内容 entry,
        // whose choice opens a dialog with that title.
        template.selectInfos = SelectInfo.getSelectInfoList(new JSONArray(
                "[{\"selectTitle\":\"座位\",\"length\":4,\"selectList\":\"start=1&end=3&append=%s排&input=null&\"},"
                + "{\"selectTitle\":\"房间\",\"length\":4,\"selectList\":\"start=1&end=3&append=%s号&input=号&\"}]"));
        // A second activity is opened with the changed template; the one from @Before was built
        // before the change.
        MakeTextureActivity ranges = Robolectric.buildActivity(MakeTextureActivity.class, support.openIntent(template)).setup().get();
        ListView selects = ranges.findViewById(R.id.selectListView);
        shadowOf(selects).populateItems();
        selects.getChildAt(0).findViewById(R.id.select_text).performClick();
        ShadowAlertDialog rows = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[1排, 2排, 3排]", Arrays.toString(rows.getItems()));
        rows.clickOnItem(2);
        shadowOf(selects).populateItems();
        assertTrue(((Button) selects.getChildAt(0).findViewById(R.id.select_text)).getText().toString().contains("3排"));

        selects.getChildAt(1).findViewById(R.id.select_text).performClick();
        ShadowAlertDialog rooms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[1号, 2号, 3号, 自定义内容]", Arrays.toString(rooms.getItems()));
        rooms.clickOnItem(3);
        assertEquals("自定义内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void descriptionLinksAndWebTemplatesOpenTheWebPageAndSampleTapShowsTheSample() {
        TextView description = activity.findViewById(R.id.description);
        Spanned text = (Spanned) description.getText();
        // The first ClickableSpan in the description is the link; clicking it starts
        // WebViewActivity with the guide page on the content server.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
        Intent link = waitForStarted(activity, screen(WebViewActivity.class));
        assertEquals(server.getBaseUrl() + "files/guide.html", link.getStringExtra("url"));
        // For the url-guide template, openIntent itself targets WebViewActivity, which loads the
        // same URL into the WebView it sets as its whole content.
        Intent page = support.openIntent(support.template("url-guide", 2));
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.getBaseUrl() + "files/guide.html", shadowOf(webView).getLastLoadedUrl());

        // Tapping sample shows an alert titled 祝福卡片 whose view is an ImageView; its picture loads
        // asynchronously, so the test waits for a drawable.
        activity.findViewById(R.id.sample).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("祝福卡片", shadowOf(dialog).getTitle().toString());
        ImageView sample = (ImageView) shadowOf(dialog).getView();
        waitFor("the sample", () -> sample.getDrawable() != null);
    }

    /** The gallery answers with a photo; the crop step then writes its output where it is asked. */
    private void choosePictureThroughCrop() throws Exception {
        ListView files = activity.findViewById(R.id.fileListView);
        shadowOf(files).populateItems();
        // The first file row's choosePhoto button sends an ACTION_GET_CONTENT intent, which the
        // test answers as the gallery would, with a file URI for a green PNG it writes itself.
        files.getChildAt(0).findViewById(R.id.choosePhoto).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(activity.getExternalCacheDir(), "photo.png");
        // The single green pixel is scaled to 300x300 with filtering off, so every pixel stays
        // pure green.
        save(Bitmap.createBitmap(new int[]{Color.GREEN}, 1, 1, Bitmap.Config.ARGB_8888), photo, 300);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The activity then asks for a crop of outputX 450 and names an output URI. The test acts
        // as the crop app: it reads the photo from the intent's data, writes it at 450x450 to that
        // output and returns RESULT_OK with no data.
        Intent crop = waitForStarted(activity, intent -> "com.android.camera.action.CROP".equals(intent.getAction()));
        assertEquals(450, crop.getIntExtra("outputX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap source = BitmapFactory.decodeFile(crop.getData().getPath());
        save(source, new File(output.getPath()), crop.getIntExtra("outputX", 0));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /**
     * Writes the bitmap scaled to size by size as a lossless PNG, making parent folders first; a
     * non-square source is stretched to a square.
     */
    private static void save(Bitmap bitmap, File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createScaledBitmap(bitmap, size, size, false).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Counts sampled pixels in the rectangle, left and top inclusive, right and bottom exclusive,
     * stepping by 2 both ways. A pixel counts when its red, green and blue each differ from the
     * colour's by less than 60, so (40,30,220) matches pure blue; alpha is not compared.
     */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        int found = 0;
        for (int y = top; y < bottom; y += 2) {
            for (int x = left; x < right; x += 2) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 60 && Math.abs(Color.green(p) - Color.green(color)) < 60
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 60) found++;
            }
        }
        return found;
    }
}
