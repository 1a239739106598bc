/*
 * Shows a bottom panel of share platforms that slides up, lets the user pick one, then slides down
 * before closing. The object callers create only builds the panel. openBoard inflates the layout,
 * and bindViews makes a second, styled ShareBoardDialog that display then fills and shows. A pick
 * goes through MediaAdapter to the outer listener and then dismisses. Cancel, a backdrop tap or
 * the back key dismiss and report (null, null). openBoard must run before display, which uses the
 * inner dialog and layout it creates.
 */
package com.aldenex.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.shareboard.SocializeImageView;
import com.umeng.socialize.utils.ShareBoardlistener;

import com.aldenex.smartps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareBoardDialog extends Dialog {

    private Context context;
    private View contentView;
    private ShareBoardlistener listener;
    private LinearLayout contentLayout;
    /**
     * Set while the dismiss animation runs so repeated taps or back presses don't start a second
     * one; cleared when it ends.
     */
    private boolean animating;
    /**
     * The inner dialog that is actually shown and dismissed; null until bindViews runs.
     */
    private ShareBoardDialog dialog;

    public ShareBoardDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * This constructor leaves context unset; the inner dialog is made with it and never inflates,
     * so openBoard works only on instances from the one-argument constructor.
     */
    public ShareBoardDialog(Context context, int style)
    {
        super(context, style);
    }

    public TranslateAnimation createSlideAnimation(long duration,float startY, float endY)
    {
        // Y values are fractions of the view's own height: 0 is its resting place and 1.2 is 120%
        // of its height lower.
        TranslateAnimation slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, startY,
                Animation.RELATIVE_TO_SELF, endY);

        slideAnimation.setDuration(duration);
        return slideAnimation;
    }

    private void bindViews(List<SHARE_MEDIA> platforms)
    {
        dialog = new ShareBoardDialog(context, R.style.UMShareDialog);

        FrameLayout mainLayout = contentView.findViewById(R.id.share_layout_view_main_root);
        contentLayout = contentView.findViewById(R.id.share_layout_view_root_content);
        TextView title = contentView.findViewById(R.id.share_layout_view_root_content_title);
        GridView gridView = contentView.findViewById(R.id.share_layout_view_root_content_gridView);
        Button cancel = contentView.findViewById(R.id.share_layout_view_root_content_cancel);

        // An empty listener still makes the title clickable, so a tap on it is consumed there and
        // doesn't reach the root listener that dismisses.
        title.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                animateDismiss(false);
            }
        });

        // mainLayout is the layout's root, so a tap that no child consumes dismisses the board
        // with the animation.
        mainLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                animateDismiss(false);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN counts, so one press doesn't dismiss twice; returning false
                // leaves the event unhandled, but display makes the dialog non-cancelable, so back
                // never closes it without the animation.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    animateDismiss(false);
                }
                return false;
            }
        });

        final MediaAdapter adapterGridView = new MediaAdapter(context, platforms);
        gridView.setAdapter(adapterGridView);
        adapterGridView.setListener(new ShareBoardlistener()
        {
            public void onclick(SnsPlatform platform, SHARE_MEDIA media) {
                if (listener != null)
                {
                    listener.onclick(platform, media);
                }
                // shared is true here so animateDismiss doesn't send the (null, null) cancel
                // report after a real pick.
                animateDismiss(true);
            }
        });
    }

    private void animateDismiss(final boolean shared)
    {
        if (animating)
        {
            return;
        }

        animating = true;

        TranslateAnimation slideAnimation = createSlideAnimation(200L, 0.0F, 1.2F);
        slideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                ShareBoardDialog.this.animating = false;
                // The inner dialog closes only after the slide finishes, so the panel is seen
                // leaving first.
                ShareBoardDialog.this.dialog.dismiss();

                if (!shared && listener != null)
                {
                    // A null platform and media signal a cancel; ShareHelper's listener returns
                    // early on them.
                    listener.onclick(null, null);
                }
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
            }
        });

        contentLayout.startAnimation(slideAnimation);
    }

    public void display()
    {
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.addContentView(contentView, dialogParams);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.x = 0;
            layoutParams.y = dm.heightPixels;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.onWindowAttributesChanged(layoutParams);
            // Cancelling by back key and by outside touch are both off, so every close goes
            // through animateDismiss.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Started after show, so the panel enters from 1.2 of its height below rest to its
            // place over 300 ms.
            TranslateAnimation slideAnimation = createSlideAnimation(300L, 1.2F, 0.0F);
            contentLayout.startAnimation(slideAnimation);
        }
    }

    public void setShareBoardlistener(ShareBoardlistener listener)
    {
        // Read only at click time, so it may be set before or after openBoard.
        this.listener = listener;
    }

    public void inflateBoard(List<SHARE_MEDIA> mediaList)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; display attaches it to the inner dialog later.
        contentView = inflater.inflate(R.layout.share_layout_view, null);

        bindViews(mediaList);
    }

    public void openBoard(SHARE_MEDIA... platforms)
    {
        // The argument order is the grid order, after platforms with missing apps are dropped.
        inflateBoard(Arrays.asList(platforms));
    }

    /**
     * Holds the platforms to show and forwards clicks on an item's icon or label to its own
     * listener, which bindViews points at the outer listener plus a dismiss.
     */
    private class MediaAdapter extends BaseAdapter
    {
        LayoutInflater mInflater = null;
        private Context context;
        private List<SHARE_MEDIA> media;
        private ShareBoardlistener listener;
        private List<SnsPlatform> platforms = new ArrayList<SnsPlatform>();

        public MediaAdapter(Context context, List<SHARE_MEDIA> media)
        {
            this.context = context;
            this.media = media;
            this.mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            // skip platforms whose app is not installed
            for (SHARE_MEDIA item: this.media) {
                // Weixin and QQ entries are kept only when their app's package is installed,
                // judged by getAppVersionCode returning something other than -1; every other
                // platform, such as MORE, is always kept.
                if (item == SHARE_MEDIA.WEIXIN || item == SHARE_MEDIA.WEIXIN_CIRCLE || item == SHARE_MEDIA.WEIXIN_FAVORITE) {
                    if (CommonUtils.getAppVersionCode(context, "com.tencent.mm") == -1)
                        continue;
                }

                if (item == SHARE_MEDIA.QQ || item == SHARE_MEDIA.QZONE) {
                    if (CommonUtils.getAppVersionCode(context, "com.tencent.mobileqq") == -1)
                        continue;
                }

                platforms.add(item.toSnsPlatform());
            }
        }

        public void setListener(final ShareBoardlistener listener)
        {
            this.listener = listener;
        }

        public int getCount()
        {
            return this.platforms.size();
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Rows are reused when the grid passes a convertView; ViewFinder caches child
                // lookups in its tag, so reused rows skip findViewById.
                convertView = this.mInflater.inflate(R.layout.share_layout_view_menu_item, parent, false);
            }

            final SnsPlatform platform = platforms.get(position);
            SocializeImageView platformIcon = ViewFinder.findView(convertView, R.id.share_layout_view_menu_item_image_view);
            // The icon resource is looked up by name at run time from platform.mIcon.
            platformIcon.setImageResource(ResContainer.getResourceId(context, "drawable", platform.mIcon));
            platformIcon.setBackgroundColor(-1, -3092272);
            platformIcon.setBackgroundShape(SocializeImageView.BG_SHAPE_CIRCULAR);
            platformIcon.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (MediaAdapter.this.listener != null)
                    {
                        // Icon and label forward the same platform, so a tap on either counts as
                        // the same pick.
                        MediaAdapter.this.listener.onclick(platform, platform.mPlatform);
                    }
                }
            });
            TextView platformText = ViewFinder.findView(convertView, R.id.share_layout_view_menu_item_text_view);
            platformText.setText(platform.mShowWord);
            platformText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (MediaAdapter.this.listener != null)
                    {
                        MediaAdapter.this.listener.onclick(platform, platform.mPlatform);
                    }
                }
            });
            return convertView;
        }
    }
}
