/*
 * Implements a Channel whose init opens BaseWebActivity and finishes the calling activity;
 * initChannel only logs, and getChannelID returns null.
 */
package com.ixnetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixnetia.initmanager.parse.channel.Channel;

import java.util.HashMap;

public class GuoPanSDK extends Channel {
    private static String TAG = "果盘微端";

    @Override
    protected void initChannel() {
        Log.d(TAG, "调用方法：initChannel");
    }

    @Override
    public String getChannelID() {
        return null;
    }

    @Override
    public void init(Activity pActivity, HashMap<String, Object> pParamMap) {
        Log.d(TAG, "调用init()");
        Intent intent = new Intent(pActivity, BaseWebActivity.class);
        pActivity.startActivity(intent);
        // The caller is finished straight after the start, so pressing back from the web activity
        // does not return to it.
        pActivity.finish();

    }
}
