// Stand-in for the game SDK (sign-in and billing), which no registry serves.
package com.flamingo.sdk.access;

public interface IGPUploadPlayerInfoObsv {
    void onUploadFinish(GPUploadPlayerInfoResult result);
}
