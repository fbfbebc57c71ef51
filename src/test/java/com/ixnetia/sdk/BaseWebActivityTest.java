/*
 * Drives the app under Robolectric from a launcher tap to BaseWebActivity and checks from outside
 * its window setup, SDK init and login, the game page and its JavaScript bridge, the error page,
 * SDK logout, back-key exit and rotation. launch() only creates the activity, so a test can act
 * before the SDK handle arrives; start() carries it on to visible, by which point init and login
 * are done, and idle() runs work posted later. Results are read from ShadowLog messages, the
 * WebView's last loaded URL and the registered bridge, while GPApiFactory's static switches make
 * the next login fail or the next payment succeed.
 */
package com.ixnetia.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.flamingo.sdk.access.GPApiFactory;
import com.ixnetia.initmanager.AndroidInterfaceWeb;

import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    /**
     * Group 1 captures the login token and group 2 the load time; every other query value is
     * fixed, so a page built with another uin, appid or gid fails gamePage().
     */
    private static final Pattern GAME_URL = Pattern.compile(
            "https://portal\\.example/sdk/game/aid/791/gid/1/\\?game_uin=1&appid=10001&token=([^&]+)&t=(\\d+)");

    /**
     * Kept so a test can check the launcher finished after handing over.
     */
    private MainActivity mLauncher;
    /**
     * Kept so the rotation test can destroy the activity between starts and after its last check.
     */
    private ActivityController<BaseWebActivity> mController;

    /** Starts the app as a tap on its icon would, and creates the BaseWebActivity it opens. */
    private ActivityController<BaseWebActivity> launch() {
        // This intent carries CATEGORY_LAUNCHER, which the first test asserts on the launcher's
        // own intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixnetia.sdk");
        mLauncher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // getNextStartedActivity() takes the intent the launcher's onCreate started, so the built
        // activity keeps that component; only create() runs here.
        return mController = Robolectric.buildActivity(BaseWebActivity.class, shadowOf(mLauncher).getNextStartedActivity()).create();
    }

    /** Launches the app and shows BaseWebActivity, which then gets the SDK, inits it and logs in. */
    private BaseWebActivity start() {
        // Tests expect SDK init and login to have finished by the time this returns.
        return launch().start().postCreate(null).resume().visible().get();
    }

    private static void idle() {
        // Runs every task now due on the main looper, for results that arrive through posted work.
        shadowOf(getMainLooper()).idle();
    }

    private static boolean logged(String msg) {
        // Matches the whole message exactly, in any tag, so a line with extra text does not count.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(msg));
    }

    private static WebView webView(BaseWebActivity activity) {
        ViewGroup container = activity.findViewById(R.id.container);
        // Child 0 of the container is the web layout's frame and its child 0 the WebView; with no
        // page loaded there is no child and this fails.
        return (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    private static Matcher gamePage(WebView webView) {
        // The last loaded URL follows each loadUrl, so after a re-login it is the new page.
        Matcher matcher = GAME_URL.matcher(shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadedUrl(), matcher.matches());
        return matcher;
    }

    private static AndroidInterfaceWeb bridge(BaseWebActivity activity) {
        return (AndroidInterfaceWeb) shadowOf(webView(activity)).getJavascriptInterface("slifeJsAgent");
    }

    @Test
    public void start_launcherOpensBaseWebActivityAndFinishes() {
        BaseWebActivity activity = start();
        assertTrue(mLauncher.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        // Channel's constructor runs initChannel(), so this line shows the launcher built its
        // channel.
        assertTrue(logged("调用方法：initChannel"));
        assertTrue(mLauncher.isFinishing());
        assertEquals(BaseWebActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void config_reachesSdkInitOnAKeptOnUntitledScreen() {
        BaseWebActivity activity = start();
        assertEquals("10001", activity.appId);
        assertEquals("local-app-key", activity.appKey);
        assertEquals("1", activity.gid);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Code 0 is only given when neither appId nor appKey is empty.
        assertTrue(logged("GPSDKInitResult mInitErrCode: 0"));
    }

    @Test
    public void sdkInitConfigErrorOrFailedLogin_loadNoPage() {
        BaseWebActivity activity = launch().get();
        // Blanked after create() but before idle() delivers the SDK handle, so initSdk sees an
        // empty key and reports an error; no page is loaded.
        activity.appKey = "";
        idle();
        assertTrue(logged("初始化回调:初始化配置错误"));
        assertNull(activity.mAgentWeb);

        // The switch clears after one login, so only the start below fails.
        GPApiFactory.failNextLogin();
        activity = start();
        assertTrue(logged("登录回调:登录失败"));
        assertNull(activity.mAgentWeb);
    }

    @Test
    public void login_loadsGamePageWithBridgeAndMasksToken() {
        BaseWebActivity activity = start();
        Matcher page = gamePage(webView(activity));
        // Within 5 of now in seconds: a millisecond value would be about a thousand times larger
        // and fail.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(page.group(2)), 5);
        assertNotNull(bridge(activity));
        String line = ShadowLog.getLogsForTag(BaseWebActivity.TAG).stream()
                .filter(log -> log.msg.startsWith("getLogin: URL: ")).findFirst().get().msg;
        // The logged URL must end with the masked token and must not contain the real one from
        // group 1.
        assertTrue(line.endsWith("&token=***"));
        assertFalse(line.contains(page.group(1)));
    }

    @Test
    public void mainFrameError_showsErrorPage() {
        BaseWebActivity activity = start();
        WebView webView = webView(activity);
        // Calls the client as WebView would for a main-frame failure; the error layout is added
        // after the web layout.
        webView.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://portal.example/");
        ViewGroup container = activity.findViewById(R.id.container);
        // Child 0, the web layout, is hidden and child 1 is the inflated error layout.
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        assertEquals("页面加载失败", ((TextView) container.getChildAt(1)).getText().toString());
    }

    @Test
    public void roleReport_isLoggedBySdkAnswer() {
        BaseWebActivity activity = start();
        bridge(activity).goLogin("7,Hero,12,s1,Server One");
        idle();
        assertTrue(logged("角色上报成功"));
        // An empty first field gives an upload the SDK answers with a nonzero result code, logged
        // as failure.
        bridge(activity).goLogin(",Hero,12,s1,Server One");
        idle();
        assertTrue(logged("角色上报失败"));
    }

    @Test
    public void pay_isLoggedBySdkAnswerAndBadPriceThrows() {
        BaseWebActivity activity = start();
        // Eleven comma-separated fields; 6.0 is the price and is parsed as a number.
        String order = "o1,Gold,g,6.0,x,2,sn1,item1,Hero,s1,Server One";
        bridge(activity).goPay(order);
        assertTrue(logged("onPayFinish: 支付失败"));
        assertFalse(logged("onPayFinish: 支付成功"));
        // Only the next buy is paid; the first call got the default unpaid answer.
        GPApiFactory.payNext();
        bridge(activity).goPay(order);
        assertTrue(logged("onPayFinish: 支付成功"));
        // The parse error is thrown in goPay itself, so it reaches the caller of the bridge
        // method.
        assertThrows(NumberFormatException.class, () -> bridge(activity).goPay(order.replace("6.0", "six")));
    }

    @Test
    public void sdkLogout_resetsPageAndLogsInAgain() {
        BaseWebActivity activity = start();
        WebView webView = webView(activity);
        String firstToken = gamePage(webView).group(1);
        // With the next login set to fail, the re-login after this logout fails, so the page is
        // cleared to an empty URL and no game page follows.
        GPApiFactory.failNextLogin();
        GPApiFactory.logout();
        assertEquals("", shadowOf(webView).getLastLoadedUrl());
        assertTrue(logged("登录回调:登录失败"));
        // A second logout logs in again successfully with a fresh token, so the reloaded page's
        // token differs.
        GPApiFactory.logout();
        assertNotEquals(firstToken, gamePage(webView).group(1));
    }

    @Test
    public void back_pressTwiceAsksSdkToExit() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        BaseWebActivity activity = launch().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Here the second press neither toasts nor opens the exit dialog, since no SDK handle
        // exists yet.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back); // before the SDK handle has arrived
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The toast count carries over from the activity launched earlier in this test.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The second press within the window asks the SDK to exit, which shows its dialog;
        // cancelling answers result code 7 and keeps the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(logged("退出回调:调用关闭退出弹框"));
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming ends in System.exit; this manager turns that into a SecurityException and
        // allows every other permission, so setSecurityManager(null) below still works.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exception leaves the posted exit work inside idle(), so the JVM keeps running.
            assertThrows(SecurityException.class, BaseWebActivityTest::idle);
        } finally {
            System.setSecurityManager(null);
        }
        // Still true after the exit was refused, so finish() ran before System.exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotation_followsAutoRotateSetting() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Auto-rotate off (0) locks portrait while the configuration is portrait.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start().getRequestedOrientation());
        mController.destroy();

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        BaseWebActivity activity = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        // The setting change reaches the live activity once posted work runs.
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // In a landscape configuration, turning auto-rotate off locks landscape, so the lock
        // follows the current orientation.
        RuntimeEnvironment.setQualifiers("+land");
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        mController.destroy();
        // After destroy the activity no longer follows the setting and stays landscape.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
