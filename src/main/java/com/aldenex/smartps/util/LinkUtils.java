/*
 * Makes links in a TextView open in the app's WebViewActivity instead of the default handler.
 * linkifyUrls replaces each URLSpan in the view's text with a WebUrlSpan over the same range, and
 * that span starts the activity when tapped.
 */
package com.aldenex.smartps.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.aldenex.smartps.activitys.WebViewActivity;

public class LinkUtils {

    public static void linkifyUrls(Context context, TextView richtext) {
        // Without LinkMovementMethod, taps would not reach the clickable spans.
        richtext.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = richtext.getText();
        // Text that is not Spannable has no URL spans, so it is left as it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan urlSpans[] = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span on the copy, styling included, so only the new link
            // spans remain.
            style.clearSpans();// should clear old spans
            for (URLSpan urlSpan : urlSpans) {
                WebUrlSpan webUrlSpan = new LinkUtils.WebUrlSpan(urlSpan.getURL(), context);
                // With EXCLUSIVE_INCLUSIVE, text inserted later at the end of a link becomes part
                // of that link.
                style.setSpan(webUrlSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            richtext.setText(style);
        }
    }

    private static class WebUrlSpan extends ClickableSpan {
        private String url;
        private Context context;

        WebUrlSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Links that do not start with http, such as mailto: or tel:, do nothing when tapped;
            // https passes this check.
            if (url.startsWith("http")) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }
    }
}
