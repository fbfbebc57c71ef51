package com.ixnetia.initmanager.parse.channel;

import android.app.Activity;

import java.util.HashMap;

/**
 * A game channel. A new channel runs its initChannel() once; init() starts the channel from
 * the given activity.
 */
public abstract class Channel {

    public Channel() {
        // Runs a subclass's initChannel before that subclass's own constructor and field
        // initialisers.
        initChannel();
    }

    protected abstract void initChannel();

    public abstract String getChannelID();

    public abstract void init(Activity pActivity, HashMap<String, Object> pParamMap);
}
