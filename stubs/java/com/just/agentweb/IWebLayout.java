// Replacement for AgentWeb, which Maven Central does not serve: only what this app calls.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/** The layout a page is shown in, and the WebView inside it. */
public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
