package com.galnotra.sdk.base.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.js.JSBridgeBaseFunction;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.util.Collections;

/**
 * The SDK's browser screen: a header with the return and close buttons and the title, and the page
 * in a BrowserView that has the page bridge (JSBridgeBaseFunction) as its JavaScript interface.
 * Return goes back in the page's history (and closes the screen at its first page), close closes
 * it. The full-screen form shows no header until the page asks for one. When the screen finishes,
 * every SDK observer gets onBrowserActvitiyClosed.
 */
public class BrowserActivity extends Activity {
    /** The name the page calls the bridge by: window.parkJSBridge.getUserInfo(data). */
    public static final String JS_BRIDGE_NAME = "parkJSBridge";

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_REFERER = "referer";
    private static final String EXTRA_ORIENTATION = "orientation";
    private static final String EXTRA_FULL_SCREEN = "full_screen";

    private BrowserView mBrowserView;

    /** Opens the screen on url; referer may be null, flags are added to the intent's. */
    public static void start(Activity activity, String url, String referer, int orientation, boolean fullScreen, int flags) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_REFERER, referer);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        intent.putExtra(EXTRA_FULL_SCREEN, fullScreen);
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int orientation = intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        boolean fullScreen = intent.getBooleanExtra(EXTRA_FULL_SCREEN, false);
        setRequestedOrientation(orientation);
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.lilith_sdk_activity_browser);
        RelativeLayout header = findViewById(R.id.rl_lilith_sdk_browser_header);
        ImageView ivReturn = findViewById(R.id.iv_lilith_sdk_browser_return);
        ImageView ivClose = findViewById(R.id.iv_lilith_sdk_browser_close);
        TextView tvTitle = findViewById(R.id.tv_lilith_sdk_browser_title);
        mBrowserView = findViewById(R.id.bv_lilith_sdk_browser);
        header.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        ivReturn.setOnClickListener(v -> goBack());
        ivClose.setOnClickListener(v -> finish());

        // Links open in the screen itself.
        mBrowserView.setWebViewClient(new WebViewClient());
        JSBridgeBaseFunction bridge = new JSBridgeBaseFunction(this, orientation);
        bridge.initWebUI(header, mBrowserView, ivClose, ivReturn, tvTitle);
        mBrowserView.addJavascriptInterface(bridge, JS_BRIDGE_NAME);
        String url = intent.getStringExtra(EXTRA_URL);
        String referer = intent.getStringExtra(EXTRA_REFERER);
        if (TextUtils.isEmpty(referer)) {
            mBrowserView.loadUrl(url);
        } else {
            mBrowserView.loadUrl(url, Collections.singletonMap("Referer", referer));
        }
    }

    private void goBack() {
        if (mBrowserView.canGoBack()) {
            mBrowserView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        boolean closing = !isFinishing();
        super.finish();
        if (closing) {
            CommSendBroadcast.getInstance().sendBroadcast(this, Constants.BroadcastConstants.TYPE_BROWSER_CLOSED, null);
        }
    }
}
