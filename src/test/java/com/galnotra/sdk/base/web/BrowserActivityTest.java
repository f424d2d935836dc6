/*
 * Robolectric tests open the browser screen the way the engine does and then call the page
 * bridge's methods directly. Each answer is read back from the javascript URL the bridge loads
 * into the web view. setUp starts a game activity, signs in a fixed email user and sets landscape
 * orientation. It then asks the engine wrapper to start the browser and builds the activity from
 * the intent that call started. open fetches the bridge registered on that web view, and calling
 * it again replaces the screen and bridge that later steps act on.
 */
package com.galnotra.sdk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.evrivel.host.Natives;
import com.evrivel.host.TestGame;
import com.evrivel.ue4.GameActivity;
import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.js.JSBridgeBaseFunction;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.stub.WeChat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The browser screen as the engine opens it, and the page bridge called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Tests compare the web view's last loaded URL with this page, and reload it so that an
     * earlier answer is no longer the last URL.
     */
    private static final String PAGE = "http://127.0.0.1:8000/page.html";
    private GameActivity game;
    /**
     * Replaced each time open runs, so after openWebview the fields point at the second screen.
     */
    private BrowserActivity browser;
    /**
     * The object the page reaches under JS_BRIDGE_NAME; tests call its methods with the raw JSON
     * text a page would pass.
     */
    private JSBridgeBaseFunction bridge;

    @Before
    public void setUp() {
        game = TestGame.start().activity();
        // The getUserInfo and getCommonInfo tests expect exactly this uid and token back.
        UserManager.getInstance().setCurrentUser(new User(100001L, "tok-1", LoginType.TYPE_EMAIL, "ann", 3));
        // The screen is expected to request this orientation, and getSystemInfo reports it as
        // "landscape".
        SDKConfig.INSTANCE.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Natives.snapshot later counts engine calls, so the record is emptied before the browser
        // starts.
        Natives.clear();
        // The browser is started from the game activity, so the started intent is read from the
        // game's shadow on the next line.
        game.llhsdkWrapper.Misc_startBrowserActivity(PAGE, "http://ref", 0);
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once.
        open(shadowOf(game).getNextStartedActivity());
    }

    private void open(Intent intent) {
        // Fails at once if the engine call started some other screen.
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the create, start and resume steps, so the views exist and the first page
        // load has happened.
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The shadow returns the registered object untyped, hence the cast.
        bridge = (JSBridgeBaseFunction) page().getJavascriptInterface(BrowserActivity.JS_BRIDGE_NAME);
    }

    private ShadowWebView page() {
        // BrowserView goes through the WebView shadow, which records loads, headers and back
        // navigation.
        return shadowOf((BrowserView) browser.findViewById(R.id.bv_lilith_sdk_browser));
    }

    private View view(int id) {
        return browser.findViewById(id);
    }

    /** The page's answer to the last call, or null when nothing was sent to the page. */
    private JSONObject answer() throws Exception {
        // Runs posted main-thread work so a loadUrl the bridge posted is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = page().getLastLoadedUrl();
        String prefix = "javascript:parkJSBridgeCallback(";
        // For "javascript:parkJSBridgeCallback({\"code\":0})" the prefix is cut and the final ")"
        // dropped, leaving {"code":0}. A plain page URL gives null.
        return url.startsWith(prefix) ? new JSONObject(url.substring(prefix.length(), url.length() - 1)) : null;
    }

    @Test
    public void startBrowserActivity_loadsPageWithReferer_andClosingTellsEngine() {
        assertEquals(PAGE, page().getLastLoadedUrl());
        // The referer given to the engine call travels as an extra HTTP header on the first load.
        assertEquals("http://ref", page().getLastAdditionalHttpHeaders().get("Referer"));
        // Engine-opened screens show the header; screens opened by openWebview start with it
        // hidden.
        assertEquals(View.VISIBLE, view(R.id.rl_lilith_sdk_browser_header).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        view(R.id.iv_lilith_sdk_browser_close).performClick();
        // A second click must not send a second closed notice to the engine.
        view(R.id.iv_lilith_sdk_browser_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
        // Counts recorded calls equal to this exact text.
        assertEquals("closing twice tells the engine once", 1, Natives.snapshot().stream().filter("native MiscOnBrowserClosed()"::equals).count());
    }

    @Test
    public void returnGoesBackInHistory_thenCloses() {
        // The shadow's flag decides what canGoBack reports, choosing between going back and
        // closing.
        page().setCanGoBack(true);
        view(R.id.iv_lilith_sdk_browser_return).performClick();
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(browser.isFinishing());
        page().setCanGoBack(false);
        view(R.id.iv_lilith_sdk_browser_return).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void getUserInfo_answersSignedInUser_failsSignedOut() throws Exception {
        bridge.getUserInfo("{\"func\":\"getUserInfo\"}");
        JSONObject answer = answer();
        assertEquals("getUserInfo", answer.getString("func"));
        assertEquals(0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(100001L, data.getLong("appUid"));
        assertEquals("tok-1", data.getString("appToken"));
        assertEquals(100001L, data.getLong("lilithId"));
        assertTrue(data.has("appId") && data.has("account"));

        ((BrowserView) view(R.id.bv_lilith_sdk_browser)).loadUrl(PAGE);
        UserManager.getInstance().setCurrentUser(null);
        bridge.getUserInfo("{\"func\":\"getUserInfo\"}");
        // Compared as whole text, so the failure answer must hold exactly func and code -1, in
        // this order, with no data.
        assertEquals("{\"func\":\"getUserInfo\",\"code\":-1}", answer().toString());
    }

    @Test
    public void getSystemInfo_answersGameAndOrientation() throws Exception {
        bridge.getSystemInfo("{\"func\":\"getSystemInfo\"}");
        JSONObject data = answer().getJSONObject("data");
        assertEquals(browser.getString(R.string.app_name), data.getString("gameName"));
        assertEquals(browser.getPackageName(), data.getString("packageName"));
        assertEquals("landscape", data.getString("deviceOrientation"));
        assertTrue(data.has("lang") && data.has("sdkVersion") && data.has("statusBarHeight"));

        // A second bridge built with sensor orientation. It is wired to the same web view so its
        // answer lands where answer() reads; the other UI parts are null.
        JSBridgeBaseFunction sensor = new JSBridgeBaseFunction(browser, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        sensor.initWebUI(null, browser.findViewById(R.id.bv_lilith_sdk_browser), null, null, null);
        sensor.getSystemInfo("{\"func\":\"getSystemInfo\"}");
        assertEquals("portrait", answer().getJSONObject("data").getString("deviceOrientation"));
    }

    @Test
    public void emptyOrUndefinedData_getsNoAnswer() throws Exception {
        // "undefined", an empty string and null are each treated as no data.
        bridge.getSystemInfo("undefined");
        bridge.openWebview("");
        bridge.redirect2MP(null);
        // Null means the last URL is still the page, so none of the three calls answered or
        // started a screen.
        assertNull(answer());
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void getCommonInfo_answersCommonRequestParams() throws Exception {
        bridge.getCommonInfo("{\"func\":\"getCommonInfo\"}");
        JSONObject data = answer().getJSONObject("data");
        // Numbers come back as strings here: uid 100001 becomes "100001".
        assertEquals("100001", data.getString("app_uid"));
        assertEquals("tok-1", data.getString("app_token"));
        assertEquals("android", data.getString("os_type"));
    }

    @Test
    public void openExternalBrowser_startsViewIntent() throws Exception {
        bridge.openExternalBrowser("{\"url\":\"https://example.org/news\"}");
        assertEquals(0, answer().getInt("code"));
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
    }

    @Test
    public void openWebview_opensFullScreenWithoutHeaderUntilAsked() throws Exception {
        // The bridge answers the page first and then starts a new browser screen from the current
        // one.
        bridge.openWebview("{\"url\":\"http://127.0.0.1:8000/second.html\"}");
        assertEquals("openWebview", answer().getString("func"));
        // From here on, browser, bridge and page() refer to the second screen.
        open(shadowOf(browser).getNextStartedActivity());
        assertEquals("http://127.0.0.1:8000/second.html", page().getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        assertEquals(View.GONE, view(R.id.rl_lilith_sdk_browser_header).getVisibility());
        bridge.showNavigationBar("{}");
        // The result is ignored; the call only idles the looper so the header change is applied
        // before the check.
        answer();
        assertEquals(View.VISIBLE, view(R.id.rl_lilith_sdk_browser_header).getVisibility());
    }

    @Test
    public void setNavigationBar_showsTitleAndColours_badColourFails() throws Exception {
        bridge.setNavigationBar("{\"func\":\"setNavigationBar\",\"title\":\"Events\",\"titleColor\":\"#FF0000\"}");
        assertEquals(0, answer().getInt("code"));
        TextView title = (TextView) view(R.id.tv_lilith_sdk_browser_title);
        assertEquals("Events", title.getText().toString());
        // "#FF0000" parses to Color.RED, the opaque 0xFFFF0000.
        assertEquals(Color.RED, title.getCurrentTextColor());
        // A colour text that cannot be parsed makes the whole call answer code -1.
        bridge.setNavigationBar("{\"title\":\"x\",\"bgColor\":\"blueish\"}");
        assertEquals(-1, answer().getInt("code"));
    }

    @Test
    public void hideAndShowHeaderAndButtons() throws Exception {
        // names[i] and ids[i] go together: each name makes a hide and a show method for that view.
        String[] names = {"NavigationBar", "BackBtn", "CloseBtn"};
        int[] ids = {R.id.rl_lilith_sdk_browser_header, R.id.iv_lilith_sdk_browser_return, R.id.iv_lilith_sdk_browser_close};
        for (int i = 0; i < ids.length; i++) {
            // getMethod finds only public methods taking one String and throws if "hideX" or
            // "showX" is missing.
            JSBridgeBaseFunction.class.getMethod("hide" + names[i], String.class).invoke(bridge, "{}");
            assertEquals("hide" + names[i], answer().getString("func"));
            assertEquals(View.GONE, view(ids[i]).getVisibility());
            JSBridgeBaseFunction.class.getMethod("show" + names[i], String.class).invoke(bridge, "{}");
            assertEquals("show" + names[i], answer().getString("func"));
            assertEquals(View.VISIBLE, view(ids[i]).getVisibility());
        }
    }

    @Test
    public void showCamera_asksPermission_thenTakesPicture() throws Exception {
        bridge.showCamera("{}");
        // Without the camera permission the call answers -1 and requests CAMERA instead of
        // starting a capture.
        assertEquals(-1, answer().getInt("code"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "Capture");
        // Registers an activity for ACTION_IMAGE_CAPTURE with the default category, so the capture
        // intent resolves to something.
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(camera, capture);
        bridge.showCamera("{}");
        assertEquals(0, answer().getInt("code"));
        // Started for a result, so the request code has to match the one the bridge handles on
        // return.
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(JSBridgeBaseFunction.REQUEST_IMAGE_CAPTURE, started.requestCode);
    }

    @Test
    public void redirect2MP_handsRequestToWeChat() throws Exception {
        // The WeChat record persists across calls, so the new entry is found at the size counted
        // before the call.
        int before = WeChat.launched().size();
        bridge.redirect2MP("{\"mp_id\":\"gh_1\",\"url\":\"pages/a\",\"mp_state\":\"release\"}");
        assertEquals(0, answer().getInt("code"));
        assertEquals("gh_1", WeChat.launched().get(before).getString("mp_id"));
        // The page's "url" field is handed over as "path".
        assertEquals("pages/a", WeChat.launched().get(before).getString("path"));
    }

    @Test
    public void closeAndClosePage_finishScreen() {
        bridge.close("{}");
        assertTrue(browser.isFinishing());
        // Builds a fresh game and browser so closePage is checked on a screen that is not already
        // finishing.
        setUp();
        bridge.closePage("{}");
        assertTrue(browser.isFinishing());
    }
}
