package com.ixnetia.initmanager;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

/**
 * The object a page calls as its JavaScript bridge. Each call is handed on to the callback in the
 * bridge call itself, so what the callback throws reaches the page's call.
 */
public class AndroidInterfaceWeb {

    private final WebJsInterfaceCallback mCallback;

    /**
     * Only callback is kept; agent and context go unused. A null callback makes every bridge call
     * throw NullPointerException.
     */
    public AndroidInterfaceWeb(AgentWeb agent, Activity context, WebJsInterfaceCallback callback) {
        mCallback = callback;
    }

    @JavascriptInterface
    public void goLogin(String roleinfo) {
        mCallback.goLogin(roleinfo);
    }

    @JavascriptInterface
    public void goPay(String order) {
        mCallback.goPay(order);
    }

    public interface WebJsInterfaceCallback {
        void goLogin(String roleinfo);

        void goPay(String order);
    }
}
