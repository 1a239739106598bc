/*
 * Base screen that adds edge swipe-back, keeps the soft keyboard hidden on entry, and routes
 * activity and permission results to helper objects. Callers start activities through
 * startActivityWithCallback, and the results that arrive in onActivityResult are passed to
 * activityResultHelper. The home button hides the keyboard and finishes, unless a nav listener is
 * installed, which then handles it instead. Dialog helpers build non-cancelable HTML messages.
 */
package com.yx.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.swipebacklayout.lib.app.SwipeBackActivity;

import sdk.pay.callback.ResultCallback;

/**
 * Base activity with swipe-back, dialog, keyboard and activity result helpers.
 */
public class BaseActivity extends SwipeBackActivity {

    /**
     * self is set in onCreate and is null before it; buildDialog and the home handler use it.
     */
    public BaseActivity self;

    public Handler handler = new Handler();
    private ActivityResultHelper activityResultHelper = new ActivityResultHelper();
    private PermissionHelper permissionHelper;

    /**
     * When non-null, it replaces the default hide-keyboard-and-finish action of the home button.
     */
    private View.OnClickListener navClickListener;

    /**
     * Passing null restores the default home action while still showing the up arrow and the
     * action bar.
     */
    public void clearNavClickListener() {
        setNavClickListener(null);
    }

    public void setNavClickListener(View.OnClickListener click) {
        navClickListener = click;
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.show();
        }
    }

    /**
     * Rounds to the nearest pixel: 35dp at density 1.5 gives 52.5 + 0.5, truncated to 53.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // Results from onRequestPermissionsResult go to this helper, so it must exist before any
        // permission result arrives.
        permissionHelper = new PermissionHelper(this, null);

        // 支持边边滑动返回
        getSwipeBackLayout().setEdgeSize(dpToPx(getApplicationContext(), 35.0F));

        // 设施输入软键盘不自动显示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded after super, which is how callbacks passed to
        // startActivityWithCallback are reached.
        activityResultHelper.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    /**
     * start activity for result with callback
     */
    public void startActivityWithCallback(Intent intent, ResultCallback callback) {
        activityResultHelper.start(this, intent, callback);
    }

    /**
     * hide soft keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        // Does nothing when no view has focus, the service is missing, or the focused view has no
        // window token.
        if (focusView != null && inputManager != null) {
            IBinder binder = focusView.getWindowToken();
            if (binder != null) {
                inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * build a alert dialog
     */
    public AlertDialog.Builder buildDialog(String title, String message, String positiveBtn, DialogInterface.OnClickListener positiveListener,
                                           String negativeBtn, DialogInterface.OnClickListener negativeListener) {
        // Newlines become <br/> because HTML parsing folds plain line breaks; message must be
        // non-null or replace throws.
        final Spanned htmlMessage = Html.fromHtml(message.replace("\n", "<br/>"));
            AlertDialog.Builder builder = new AlertDialog.Builder(self)
                    .setTitle(title)
                    .setMessage(htmlMessage)
                    .setPositiveButton(positiveBtn, positiveListener);
            // The dialog is not cancelable, so back or an outside tap cannot close it; a button
            // press is needed.
            builder.setCancelable(false);

            // The negative button is added only when its label is non-null.
            if (negativeBtn != null) {
                builder.setNegativeButton(negativeBtn, negativeListener);
            }

        return builder;
    }

    /**
     * show a message only dialog
     */
    public void showMessageDialog(String title, String message) {
        // A single 确定 button with no listener, which just closes the dialog.
        buildDialog(title, message, "确定", null, null, null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (navClickListener != null) {
                    navClickListener.onClick(item.getActionView());
                } else {
                    hideKeyboard(self);
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
