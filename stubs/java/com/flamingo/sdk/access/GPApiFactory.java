// Stand-in for the game SDK (sign-in and billing), which no registry serves. It signs in one local
// player at once, with a new token for each login, and answers every payment unpaid; only a test's
// own call makes a login fail or a payment go through.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class GPApiFactory {

    private static final String UIN = "1";
    private static boolean sFailNextLogin;
    private static boolean sPayNext;
    private static IGPSDKInnerEventObserver sEventObserver;

    /** Hands the SDK's handle to callback later, on the main thread. */
    public static void getGPApiForMarshmellow(Activity activity, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCallBack(new StandInApi()));
    }

    /** For tests: the next login fails. */
    public static void failNextLogin() {
        sFailNextLogin = true;
    }

    /** For tests: the next payment is paid. */
    public static void payNext() {
        sPayNext = true;
    }

    /** Logs the player out, as the SDK's own logout would. */
    public static void logout() {
        sEventObserver.onSdkLogout();
    }

    private static class StandInApi implements IGPApi {
        private Activity mActivity;
        private String mToken;

        @Override
        public void setLogOpen(boolean open) {
        }

        @Override
        public void onCreate(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
            sEventObserver = observer;
        }

        @Override
        public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv observer) {
            GPSDKInitResult result = new GPSDKInitResult();
            result.mInitErrCode = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 2 : 0;
            observer.onInitFinish(result);
        }

        @Override
        public void login(Activity activity, IGPUserObsv observer) {
            GPUserResult result = new GPUserResult();
            result.mErrCode = sFailNextLogin ? 1 : 0;
            mToken = sFailNextLogin ? null : UUID.randomUUID().toString();
            sFailNextLogin = false;
            observer.onFinish(result);
        }

        @Override
        public String getLoginUin() {
            return mToken == null ? null : UIN;
        }

        @Override
        public String getLoginToken() {
            return mToken;
        }

        @Override
        public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv observer) {
            GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
            result.mResultCode = TextUtils.isEmpty(playerInfo.mPlayerId) || TextUtils.isEmpty(playerInfo.mServerId) ? 1 : 0;
            observer.onUploadFinish(result);
        }

        @Override
        public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
            GPPayResult result = new GPPayResult();
            result.mErrCode = sPayNext ? 0 : 1;
            sPayNext = false;
            observer.onPayFinish(result);
        }

        @Override
        public void exit(final IGPExitObsv observer) {
            new AlertDialog.Builder(mActivity)
                    .setMessage("退出游戏？")
                    .setPositiveButton("退出", (dialog, which) -> exitWith(observer, 1))
                    .setNegativeButton("取消", (dialog, which) -> exitWith(observer, 7))
                    .show();
        }

        private void exitWith(IGPExitObsv observer, int code) {
            GPExitResult result = new GPExitResult();
            result.mResultCode = code;
            observer.onExitFinish(result);
        }
    }
}
