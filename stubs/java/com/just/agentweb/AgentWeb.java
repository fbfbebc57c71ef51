// Replacement for AgentWeb, which Maven Central does not serve: only what this app calls. One
// object is both the builder and the AgentWeb it builds; the indicator and the handling of other
// apps' links are taken and left to the WebView.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

public class AgentWeb {

    private final Activity mActivity;
    private ViewGroup mParent;
    private ViewGroup.LayoutParams mLayoutParams;
    private WebChromeClient mWebChromeClient;
    private WebViewClient mWebViewClient;
    private int mErrorLayout;
    private SecurityType mSecurityType;
    private IWebLayout mWebLayout;

    private AgentWeb(Activity activity) {
        mActivity = activity;
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        mParent = parent;
        mLayoutParams = layoutParams;
        return this;
    }

    public AgentWeb useDefaultIndicator() {
        return this;
    }

    public AgentWeb setWebChromeClient(WebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
        return this;
    }

    public AgentWeb setWebViewClient(WebViewClient webViewClient) {
        mWebViewClient = webViewClient;
        return this;
    }

    /** The layout shown in the parent, in place of the page, when the main frame fails to load. */
    public AgentWeb setMainFrameErrorView(int layoutRes, int clickViewId) {
        mErrorLayout = layoutRes;
        return this;
    }

    public AgentWeb setSecurityType(SecurityType securityType) {
        mSecurityType = securityType;
        return this;
    }

    public AgentWeb setWebLayout(IWebLayout webLayout) {
        mWebLayout = webLayout;
        return this;
    }

    public AgentWeb setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
        return this;
    }

    public AgentWeb interceptUnkownUrl() {
        return this;
    }

    public AgentWeb createAgentWeb() {
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    /** Puts the web layout into the parent and loads url in its WebView, with JavaScript on. */
    public AgentWeb go(String url) {
        mParent.addView(mWebLayout.getLayout(), mLayoutParams);
        WebView webView = mWebLayout.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(mWebChromeClient);
        // Only these three callbacks reach the given client here; AgentWeb passes on the others
        // too, such as onPageFinished.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return mWebViewClient.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mWebViewClient.onPageStarted(view, url, favicon);
            }

            // Called for the main frame only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                mWebLayout.getLayout().setVisibility(View.GONE);
                mParent.addView(LayoutInflater.from(mActivity).inflate(mErrorLayout, mParent, false), mLayoutParams);
            }
        });
        webView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return mWebLayout::getWebView;
    }

    /** With STRICT_CHECK, an object with no @JavascriptInterface method is refused. */
    public JsInterfaceHolder getJsInterfaceHolder() {
        return (name, object) -> {
            if (mSecurityType == SecurityType.STRICT_CHECK && !hasJavascriptInterface(object)) {
                throw new IllegalArgumentException(name + " has no @JavascriptInterface method");
            }
            mWebLayout.getWebView().addJavascriptInterface(object, name);
        };
    }

    private static boolean hasJavascriptInterface(Object object) {
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }

    public enum SecurityType {
        STRICT_CHECK
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface JsInterfaceHolder {
        void addJavaObject(String name, Object object);
    }
}
