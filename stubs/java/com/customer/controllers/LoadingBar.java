// Stand-in for the customer widget library's LoadingBar (not served by any registry): an overlay
// that shows a spinner while loading, a failure text with a reload button, or nothing once loaded.
package com.customer.controllers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingBar extends FrameLayout {
    public interface OnReloadListener {
        void onReload(View v);
    }

    private final ProgressBar progressBar;
    private final LinearLayout failPanel;
    private final TextView failText;
    private final Button reloadButton;
    private OnReloadListener reloadListener;

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failPanel = new LinearLayout(context);
        failPanel.setOrientation(LinearLayout.VERTICAL);
        failPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(context);
        message.setText("加载失败，请检查网络");
        message.setTextColor(Color.DKGRAY);
        failPanel.addView(message);
        failText = new TextView(context);
        failText.setTextColor(Color.GRAY);
        failPanel.addView(failText);
        reloadButton = new Button(context);
        reloadButton.setText("重新加载");
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (reloadListener != null) {
                    reloadListener.onReload(v);
                }
            }
        });
        failPanel.addView(reloadButton);
        failPanel.setVisibility(GONE);
        addView(failPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnReloadListener(OnReloadListener listener) {
        reloadListener = listener;
    }

    public void setLoadFailText(String text) {
        failText.setText(text);
    }

    private void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        failPanel.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    public void showReload() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        failPanel.setVisibility(VISIBLE);
    }

    public void loadFailed() {
        showReload();
    }

    public void loadSuccess() {
        hide();
    }
}
