/*
 * Drives ShareHelper's share board dialog. Packages installed into the shadow PackageManager
 * decide which platform entries appear, and entries are found by text in the board's grid and
 * clicked. Outcomes are read from the started chooser intent, the ShareAction log tag, the latest
 * toast and the onShared count.
 */
package com.aldenex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.aldenex.smartps.R;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareBoardTest {
    private static final String LINK = "http://a.app.qq.com/o/simple.jsp?pkgname=com.aldenex.smartps";
    private AppCompatActivity activity;
    /**
     * Counts onShared calls from shareWeb; the tests expect only a successful platform share to
     * raise it.
     */
    private int shared;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A bare PackageInfo with only the name is enough for the board to list that platform.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Dialog latestBoard() {
        // Runs posted main-thread work first, so the board shown by the last share call is the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private List<TextView> entries(Dialog board) {
        // Reads the grid's current children, so it sees only entries already laid out.
        GridView grid = board.findViewById(R.id.share_layout_view_root_content_gridView);
        List<TextView> entries = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            entries.add(grid.getChildAt(i).findViewById(R.id.share_layout_view_menu_item_text_view));
        }
        return entries;
    }

    private List<String> words(Dialog board) {
        List<String> words = new ArrayList<>();
        for (TextView entry : entries(board)) {
            words.add(entry.getText().toString());
        }
        return words;
    }

    private void tap(Dialog board, String word) {
        for (TextView entry : entries(board)) {
            if (entry.getText().toString().equals(word)) {
                entry.performClick();
                return;
            }
        }
        // Fails the test rather than passing silently when the entry is missing.
        throw new AssertionError(word + " not on the board");
    }

    private void shareWeb() {
        ShareHelper.shareWeb(activity, LINK, new ShareHelper.ShareCallback() {
            @Override
            public void onShared() {
                shared++;
            }
        });
    }

    @Test
    public void boardShowsOnlyPlatformsWhoseAppIsInstalled() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ShareHelper.shareImage(activity, picture);
        // With nothing installed only 更多, the entry that opens the system chooser, remains.
        assertEquals(Arrays.asList("更多"), words(latestBoard()));

        install("com.tencent.mm");
        ShareHelper.shareImage(activity, picture);
        // Installing WeChat adds both of its targets ahead of 更多.
        assertEquals(Arrays.asList("微信", "朋友圈", "更多"), words(latestBoard()));

        install("com.tencent.mobileqq");
        ShareHelper.shareImage(activity, picture);
        Dialog board = latestBoard();
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间", "更多"), words(board));
        // findViewById returns the first entry's icon; it must be visible and hold a drawable.
        ImageView icon = board.findViewById(R.id.share_layout_view_menu_item_image_view);
        assertTrue(icon.isShown());
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void cancelAndTapOutsideCloseTheBoard() {
        shareWeb();
        Dialog board = latestBoard();
        assertTrue(board.isShowing());
        board.findViewById(R.id.share_layout_view_root_content_cancel).performClick();
        // Advances the looper clock a second so a delayed or animated dismissal finishes before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(board.isShowing());

        shareWeb();
        board = latestBoard();
        assertTrue(board.isShowing());
        // Clicking the root view stands for a tap outside the board's content.
        board.findViewById(R.id.share_layout_view_main_root).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(board.isShowing());
        // Closing without choosing a platform never counts as a share.
        assertEquals(0, shared);
    }

    @Test
    public void moreHandsTitleTextAndLinkToTheChooser() {
        shareWeb();
        tap(latestBoard(), "更多");

        // Consumes the intent the board started: a chooser wrapping the ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享给好友", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("AI人工智能帮您设计创意图片", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the description followed directly by the link, with no separator.
        assertEquals("AI人工智能帮您设计创意图片不会P图也能设计出漂亮的图片，海报图片，婚纱照，等等。" + LINK,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharedLinkCarriesTitleThumbAndDescriptionAndCountsWhenTheShareSucceeds() {
        install("com.tencent.mm");
        // Has the next share answer success, so the success toast and onShared follow.
        ShareAction.answerSharedNext(1);
        shareWeb();
        Dialog board = latestBoard();
        tap(board, "微信");

        String sent = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        // The logged line gives platform, kind, link, title, description and thumb in that order;
        // the next check needs it to end in something other than none.
        assertTrue(sent, sent.startsWith("WEIXIN web " + LINK + " title=AI人工智能帮您设计创意图片"
                + " description=不会P图也能设计出漂亮的图片，海报图片，婚纱照，等等。 thumb=image "));
        assertFalse(sent, sent.endsWith("none"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shared);
        // After the success the board closes within a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(board.isShowing());
    }
}
