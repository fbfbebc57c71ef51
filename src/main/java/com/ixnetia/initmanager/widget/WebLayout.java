package com.ixnetia.initmanager.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.IWebLayout;

/** The layout the game page is shown in: a frame that holds its WebView. */
public class WebLayout implements IWebLayout {

    private final FrameLayout mLayout;
    private final WebView mWebView;

    public WebLayout(Activity activity) {
        mLayout = new FrameLayout(activity);
        mWebView = new WebView(activity);
        // With no layout params a FrameLayout child gets match-parent size, so the WebView fills
        // the frame.
        mLayout.addView(mWebView);
    }

    @Override
    public ViewGroup getLayout() {
        return mLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
