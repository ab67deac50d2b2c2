/*
 * Shows a thin horizontal progress bar across the top of a WebView while a page loads. The
 * constructor adds the bar as a child view and installs a WebChromeClient that sets the bar's
 * progress and hides it at 100.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.lanberen.lib.utils.DisplayUtil;

/**
 * 顶部带加载进度条的WebView
 */
public class ProgressWebView extends WebView {
    private ProgressBar mProgressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        // Pins the bar at x=0, y=0, full width and 3dp tall.
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 3), 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // A later load that reports under 100 makes the bar visible again.
                mProgressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
