// Stand-in for the game SDK (sign-in and billing), which no registry serves.
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;
}
