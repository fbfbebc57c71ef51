// Stand-in for the game SDK (sign-in and billing), which no registry serves.
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public String mPlayerId;
    public String mPlayerNickName;
    public String mGameLevel;
    public String mGameVipLevel;
    public String mServerId;
    public String mServerName;
    public String mPartyName;
    public float mBalance;
    public int mType;
}
