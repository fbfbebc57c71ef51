package com.ixnetia.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The launcher: creates the game channel and hands over to it; the channel opens
 * BaseWebActivity and finishes this activity.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GuoPanSDK().init(this, new HashMap<String, Object>());
    }
}
