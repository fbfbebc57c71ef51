/*
 * Hosts a web game page in a full-screen activity and connects it to a game SDK reached through
 * IGPApi. onCreate reads the app id, app key and game id from a bundled JSON config and sets the
 * orientation from the auto-rotate setting. It then asks the SDK factory for its API handle. When
 * the handle arrives, the SDK is initialised, a successful init starts a login, and a successful
 * login builds a game URL that getUrl loads into a lazily created AgentWeb view. The page reaches
 * goLogin and goPay through the JavaScript object registered on that view, and they forward
 * comma-separated role and order strings to the SDK.
 */
package com.ixnetia.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.ixnetia.initmanager.AndroidInterfaceWeb;
import com.ixnetia.initmanager.Utils.GetJsonDataUtil;
import com.ixnetia.initmanager.Utils.GsonUtils;
import com.ixnetia.initmanager.Utils.LogUtils;
import com.ixnetia.initmanager.widget.WebLayout;

/**
 * The activity itself is the WebJsInterfaceCallback handed to the JavaScript bridge object, so
 * role uploads and payments requested by the page arrive at its goLogin and goPay.
 */
public class BaseWebActivity extends Activity implements AndroidInterfaceWeb.WebJsInterfaceCallback {

    protected AgentWeb mAgentWeb;
    private LinearLayout mLinearLayout;
    public static final String TAG = "果盘微端";
    boolean isLogin = false;
    String appId;
    String appKey;
    String gid;
    private IGPApi mIGPApi;
    /**
     * Holds the URL last built by getLogin; each login rebuilds it from scratch rather than
     * appending to the previous value.
     */
    private String URL;
    private Activity mActivity;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the very first press always count as a first press.
     */
    private long exitTime = 0;
    private RotationObserver mRotationObserver;
    String json;//获取json数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_web_hjy);
        mLinearLayout = findViewById(R.id.container);
        //************************************获取自定义json数据参数
        json = GetJsonDataUtil.getJson(mActivity, "Parameter_config.json");
        appId = GsonUtils.getValue(json, "APP_ID");
        appKey = GsonUtils.getValue(json, "APP_KEY");
        gid = GsonUtils.getValue(json, "config_gid");
        //************************************
        //初始化自动旋转监听
        try {
            // A value of 1 means auto-rotate is on, so the sensor picks the orientation; any other
            // value locks portrait. If the setting is missing, the exception is only printed and
            // the orientation is left unchanged.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The observer is only built here. It starts listening in onResume, once however often the
        // activity resumes, and is removed in onDestroy.
        mRotationObserver = new RotationObserver(new Handler());
        //**************************************屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The handle arrives asynchronously, so mIGPApi stays null until onCallBack runs; the exit
        // path in onKeyDown checks for that before using it.
        GPApiFactory.getGPApiForMarshmellow(mActivity, new Callback() {
            @Override
            public void onCallBack(IGPApi api) {
                mIGPApi = api;

                mIGPApi.setLogOpen(false);
                // The SDK gets the activity through its own onCreate before initSdk is called
                // below.
                mIGPApi.onCreate(mActivity);

                mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                    // SDK内部事件回调
                    @Override
                    public void onSdkLogout() {
                        Log.e(TAG, "onSdkLogout: SDK登出成功");
                        // On logout the web view is given an empty URL, and is created first if no
                        // login has loaded a page yet. A fresh login then follows, and its success
                        // reloads the game URL through mUserObsv.
                        getUrl("");// 重置WebView
                        mIGPApi.login(mActivity, mUserObsv); // 重新登录
                    }

                    @Override
                    public void onSdkSwitchAccount() {
                    }
                });
                //执行初始化
                mIGPApi.initSdk(mActivity, appId, appKey, mInitObsv);
            }
        });
    }


    private final IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult result) {
            String message = "GPSDKInitResult mInitErrCode: " + result.mInitErrCode;
            Log.i(TAG, message);
            // Only code 0 continues to login; codes 1, 2 and 3 are just logged, and any other code
            // is ignored with no further step.
            switch (result.mInitErrCode) {

                case 0:
                    mIGPApi.login(mActivity, mUserObsv);
                    break;
                case 2:
                    Log.e(TAG, "初始化回调:" + "初始化配置错误");
                    break;
                case 1:
                    Log.e(TAG, "初始化回调:" + "初始化网络错误");
                    break;
                case 3:
                    Log.e(TAG, "初始化回调:" + "游戏需要更新");
                    break;

            }
        }
    };

    /**
     * Builds the page URL from gid, the login uid and token, appId and the current time in whole
     * seconds, then loads it. For uid "u1", appId "a" and token "t", the query reads
     * ?game_uin=u1&appid=a&token=t&t= followed by the seconds. Values are appended as they are,
     * without URL encoding.
     */
    private void getLogin(String uid, String token) {
        URL = "https://portal.example/sdk/game/aid/791/gid/" + gid + "/";
        Log.d(TAG, "调用登录 -> 调用方法：getLogin()");
        URL += "?game_uin=" + uid + "&appid=" + appId + "&token=" + token + "&t=" + System.currentTimeMillis() / 1000;
        // 日志中不输出登录令牌
        Log.e(TAG, "getLogin: URL: " + URL.substring(0, URL.indexOf("&token=")) + "&token=***");
        getUrl(URL);
    }

    //登录
    private final IGPUserObsv mUserObsv = new IGPUserObsv() {

        @Override
        public void onFinish(GPUserResult result) {
            // On 0, the uin and token are read back from the SDK and turned into the page URL. On
            // 1 or any other code, no page is loaded and the user stays on the current view.
            switch (result.mErrCode) {
                case 0:
                    String uid = mIGPApi.getLoginUin();
                    String token = mIGPApi.getLoginToken();
                    getLogin(uid, token);
                    break;
                case 1:
                    Log.e(TAG, "登录回调:" + "登录失败");
                    break;

            }
        }
    };

    //游戏角色信息上传
    private final IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {

        @Override
        public void onUploadFinish(final GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {

            // Posting to the decor view runs the result check on the main thread's message queue
            // rather than on the thread that delivered the callback.
            mActivity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (gpUploadPlayerInfoResult.mResultCode == 0) {
                        Log.e(TAG, "角色上报成功");
                    } else {
                        Log.e(TAG, "角色上报失败");
                    }
                }
            });
        }
    };

    //支付 为了处理支付结果，用户可以设置支付过程回调函数
    private final IGPPayObsv mPayObsv = new IGPPayObsv() {

        @Override
        public void onPayFinish(GPPayResult result) {
            // A null result is ignored. Success and failure are only logged, and nothing is
            // reported back to the web page.
            if (null != result) {
                if (0 == result.mErrCode) {
                    //支付成功
                    Log.i(TAG, "onPayFinish: 支付成功");
                } else {
                    //支付失败
                    Log.e(TAG, "onPayFinish: 支付失败");
                }
            }

        }
    };

    //加载Webview客户端
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);//表示沿用系统默认的处理
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }
    };

    //Webview图层客户端
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mRotationObserver.stopObserver();
        mRotationObserver.startObserver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregistration pairs with the registration in onResume. onPause leaves the observer
        // active, so setting changes are still applied while the activity is in the background.
        mRotationObserver.stopObserver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Because super is not called, the default back handling that would finish the activity never
     * runs from here.
     */
    @Override
    public void onBackPressed() {
        //返回键由onKeyDown处理
    }

    //提交角色信息
    @Override
    public void goLogin(String roleinfo) {//获取游戏角色信息

        Log.d(TAG, "上传角色信息：" + roleinfo);
        // Expects at least five comma-separated fields in the order id, nickname, level, server
        // id, server name. For example, "101,Hero,30,s1,Main" gives player 101, nickname Hero,
        // level 30, server s1 named Main. Fewer fields throw ArrayIndexOutOfBoundsException, and
        // extra fields are ignored.
        String[] split = roleinfo.split(",");
        GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
        playerInfo.mGameLevel = split[2];       // 玩家等级
        playerInfo.mPlayerId = split[0];          // 角色ID
        playerInfo.mPlayerNickName = split[1];     // 角色名称
        playerInfo.mServerId = split[3];         // 区服ID
        playerInfo.mServerName = split[4];        // 区服名称
        playerInfo.mBalance = 0;              // 游戏币
        playerInfo.mGameVipLevel = "0"; // 游戏VIP等级
        playerInfo.mPartyName = "无"; // 帮派名称
        playerInfo.mType = 100;                // 角色类型
        mIGPApi.uploadPlayerInfo(playerInfo, mGPUploadPlayerInfoObsv);
    }

    @Override
    public void goPay(String order) {//获取游戏支付信息

        Log.e(TAG, "gopay: " + order);
        // Needs at least eleven fields. Field 3 must parse as a float and field 5 as an int, or a
        // NumberFormatException is thrown. Fields 0, 2 and 4 are not read. For
        // "0,Gems,x,6.0,y,2,SN1,G7,Hero,s1,Main", the name and description are Gems, price 6.0,
        // count 2, serial SN1, item id and player id G7, and reserved "2".
        String[] split = order.split(",");
        GPSDKGamePayment gpSdkGamePayment = new GPSDKGamePayment();
        gpSdkGamePayment.mItemName = split[1];          //商品名称
        gpSdkGamePayment.mPaymentDes = split[1];         //商品描述
        gpSdkGamePayment.mItemPrice = Float.parseFloat(split[3]);         //商品单价
        gpSdkGamePayment.mItemCount = Integer.parseInt(split[5]);        //商品数量
        gpSdkGamePayment.mCurrentActivity = mActivity;   //当前的Activity
        gpSdkGamePayment.mSerialNumber = split[6];      //流水号
        gpSdkGamePayment.mItemId = split[7];              //商品ID
        gpSdkGamePayment.mReserved = split[5];          //额外数据
        gpSdkGamePayment.mPlayerId = split[7];            //角色ID
        gpSdkGamePayment.mPlayerNickName = split[8];  //角色名称
        gpSdkGamePayment.mServerId = split[9];      //区服ID
        gpSdkGamePayment.mServerName = split[10];       //区服名称
        gpSdkGamePayment.mRate = 100;     //游戏比例
        Log.e(TAG, gpSdkGamePayment.mReserved);
        mIGPApi.buy(gpSdkGamePayment, mPayObsv);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

            // A double press is required to exit. The first press, or any press more than 2000 ms
            // after the last one, only shows a hint and restarts the window. Until the SDK handle
            // has arrived, the second press does nothing.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else if (mIGPApi != null) {
                mIGPApi.exit(new IGPExitObsv() {
                    @Override
                    public void onExitFinish(GPExitResult gpExitResult) {
                        // Only result 1 ends the app, by finishing the activity and then stopping
                        // the process with System.exit. Results 7 and 6 are logged, and any other
                        // code leaves the app running.
                        switch (gpExitResult.mResultCode) {

                            case 1:
                                mActivity.finish();
                                System.exit(0);
                                break;
                            case 7:
                                Log.i(TAG, "退出回调:调用关闭退出弹框");
                                break;
                            case 6:
                                Log.e(TAG, "onExitFinish: 退出弹窗弹出失败");
                                break;
                        }
                    }
                });
            }
        }
        // Every key, including the back key, still goes to the default handler after the exit
        // logic above.
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void loadLog(String value) {
        LogUtils.d(TAG, value);
    }

    /**
     * The first call builds the AgentWeb view inside mLinearLayout and loads url. Every later call
     * reuses that view's WebView and only loads the new url, so the clients, the error page and
     * the JavaScript object are set up just once.
     */
    private void getUrl(String url) {
        if (mAgentWeb == null) {
            mAgentWeb = AgentWeb.with(mActivity)
                    .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setWebLayout(new WebLayout(this))
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                    .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                    .createAgentWeb()//创建AgentWeb
                    .ready()
                    .go(url);

            // Lets the page start audio and video playback without the user tapping first.
            mAgentWeb.getWebCreator().getWebView()
                    .getSettings()
                    .setMediaPlaybackRequiresUserGesture(false);
            // Page scripts see the bridge as slifeJsAgent. It is given this activity as its
            // WebJsInterfaceCallback, which is where goLogin and goPay are implemented.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent",
                    new AndroidInterfaceWeb(mAgentWeb, mActivity, this));
        } else {
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);
        }

    }

    /**
     * Watches the system auto-rotate setting and reapplies the orientation each time it changes,
     * using the activity's content resolver.
     */
    private class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        //自动旋转设置变化时调用此方法
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            try {
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                    //自动切换开启
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    // With auto-rotate off, the orientation the screen has at that moment is
                    // locked. Turning the setting off while in landscape therefore keeps
                    // landscape, unlike onCreate, which always chooses portrait in that case.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    //自动切换关闭
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        public void startObserver() {
            // Passing false reports changes to this exact setting URI only, not to any URIs below
            // it.
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }
}
