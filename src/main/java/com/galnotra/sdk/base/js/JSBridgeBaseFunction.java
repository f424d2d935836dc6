/*
 * Exposes methods that JavaScript in a BrowserView page can call, each taking a JSON string. A
 * method validates the string with checkParaValid, then reads user, device or common request data,
 * opens a URL, toggles header views, or launches the camera or a mini program. It answers by
 * loading a javascript:parkJSBridgeCallback(...) URL into the browser view, carrying a func name
 * and code 0 for success or -1 for failure. The constructor supplies the activity and orientation,
 * and initWebUI must be called afterwards to supply the views; until then the view toggles do
 * nothing and callbacks are dropped. JavaScript interface methods run off the main thread, so view
 * changes and replies are posted to it.
 */
package com.galnotra.sdk.base.js;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.strategy.minipro.MiniProReq;
import com.galnotra.sdk.base.web.BrowserView;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.NotchUtils;
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class JSBridgeBaseFunction {
    private static final String TAG = "JSBridgeUtils";

    /**
     * Request code passed to startActivityForResult in showCamera; the host activity must match it
     * in its result handling to receive the captured image.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 12346;

    /**
     * Target of every reply; while null, results are silently discarded.
     */
    private BrowserView mViewBrowserView;

    private Activity mActivity;
    private RelativeLayout header;
    private TextView tv_title;
    private ImageView iv_close;
    private ImageView iv_return;

    /**
     * 屏幕方向
     */
    private int orientation;

    /**
     * The screenOrientation given here decides deviceOrientation in getSystemInfo and is passed on
     * to the full-screen browser opened by openWebview.
     */
    public JSBridgeBaseFunction(Activity activity, int screenOrientation) {
        this.mActivity = activity;
        this.orientation = screenOrientation;
    }

    /**
     * Any of these may be null; the matching show/hide methods and setNavigationBar then skip
     * their work and send no reply.
     */
    public void initWebUI(RelativeLayout header, BrowserView viewBrowserView, ImageView iv_close, ImageView iv_return, TextView tv_title) {
        this.header = header;
        this.mViewBrowserView = viewBrowserView;
        this.iv_close = iv_close;
        this.iv_return = iv_return;
        this.tv_title = tv_title;
    }

    /**
     * Finishes the host activity without sending any reply; data is ignored.
     */
    @JavascriptInterface
    public void close(String data) {
        Log.d(TAG, "close: ");
        mActivity.finish();
    }

    /**
     * Behaves exactly like close: data is ignored and no reply is sent.
     */
    @JavascriptInterface
    public void closePage(String data) {
        Log.d(TAG, "closePage: ");
        mActivity.finish();
    }

    /**
     * 所需字段： code, data(appId, appUid, appToken, lilithId, account)
     */
    @JavascriptInterface
    public void getUserInfo(String data) {
        boolean isValid = checkParaValid("getUserInfo", data);
        if (!isValid) {
            return;
        }
        // key starts empty, so a failure before func is parsed still sends a -1 reply, but with an
        // empty func.
        String key = "";
        try {
            // getString throws when func is absent; the catch then reports failure.
            key = new JSONObject(data).getString("func");

            User user = LilithSDK.getInstance().queryCurrentUser();
            // With no logged-in user the reply is code -1 rather than an empty data object.
            if (user == null) {
                this.sendFailMsgToJS(key);
                return;
            }
            JSONObject msgObj = new JSONObject();
            msgObj.put("func", key);
            msgObj.put("code", 0);
            JSONObject dataObj = new JSONObject();
            dataObj.put("appId", SDKConfig.INSTANCE.getConfigParams().getAppId());
            dataObj.put("appUid", user.getAppUid());
            dataObj.put("appToken", user.getAppToken());
            dataObj.put("lilithId", LilithSDK.getInstance().queryLilithId());
            dataObj.put("account", AccountServiceFactory.getInstance().getLilithBindAccount());
            msgObj.put("data", dataObj);
            // For example, a request of {"func":"f1"} produces the reply
            // {"func":"f1","code":0,"data":{"appId":...,"appUid":...,...}}.
            this.sendSuccessMsgToJS(msgObj);
        } catch (Exception e) {
            e.printStackTrace();
            this.sendFailMsgToJS(key);
        }
    }

    /**
     * 所需字段： code, data(gameName, packageName, gameId, lang, envId, appVersion, sdkVersion, statusBarHeight, brand, model, osType, osVersion, deviceOrientation)
     */
    @JavascriptInterface
    public void getSystemInfo(String data) {
        boolean isValid = checkParaValid("getSystemInfo", data);
        if (!isValid) {
            return;
        }
        String key = "";
        try {
            Locale locale = SDKConfig.INSTANCE.getLocale();
            // Falls back to "zh_CN" only when the SDK has no locale; otherwise only the language
            // part is sent, so Locale("en","US") gives "en".
            String language = "zh_CN";
            if (locale != null) {
                language = locale.getLanguage();
            }
            key = new JSONObject(data).getString("func");
            JSONObject msgObj = new JSONObject();
            msgObj.put("func", key);
            msgObj.put("code", 0);
            JSONObject dataObj = new JSONObject();
            dataObj.put("gameName", mActivity.getString(R.string.app_name));
            dataObj.put("packageName", mActivity.getPackageName());
            dataObj.put("gameId", SDKConfig.INSTANCE.getConfigParams().getGameId());
            dataObj.put("lang", language);
            dataObj.put("envId", SDKConfig.INSTANCE.getEnvId());
            dataObj.put("appVersion", AppUtils.getVersionCode(mActivity));
            dataObj.put("sdkVersion", AppUtils.getSDKVersionName(mActivity));
            dataObj.put("statusBarHeight", NotchUtils.getStatusBarHeight(mActivity));
            dataObj.put("brand", Build.BRAND);
            dataObj.put("model", Build.MODEL);
            dataObj.put("osType", "Android");
            dataObj.put("osVersion", Build.VERSION.SDK_INT);
            // The three landscape constants give "landscape"; every other value, including sensor
            // and unspecified, gives "portrait".
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    dataObj.put("deviceOrientation", "landscape");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                default:
                    dataObj.put("deviceOrientation", "portrait");
                    break;
            }
            msgObj.put("data", dataObj);
            this.sendSuccessMsgToJS(msgObj);
        } catch (Exception e) {
            e.printStackTrace();
            this.sendFailMsgToJS(key);
        }
    }

    /**
     * 用于提供公共参数
     * 所需字段： code, data(params)
     */
    @JavascriptInterface
    public void getCommonInfo(String data) {
        boolean isValid = checkParaValid("getCommonInfo", data);
        if (!isValid) {
            return;
        }
        String key = "";
        try {
            key = new JSONObject(data).getString("func");

            // The wrapper receives null instead of request values; the map it returns becomes the
            // data field as string key/value pairs.
            Map<String, String> commonParams = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(null);
            JSONObject msgObj = new JSONObject();
            msgObj.put("func", key);
            msgObj.put("code", 0);
            msgObj.put("data", new JSONObject(commonParams));
            this.sendSuccessMsgToJS(msgObj);
        } catch (Exception e) {
            e.printStackTrace();
            this.sendFailMsgToJS(key);
        }
    }

    /**
     * 使用浏览器打开网页
     * 所需字段： url
     */
    @JavascriptInterface
    public void openExternalBrowser(String data) {
        boolean isValid = checkParaValid("openExternalBrowser", data);
        if (!isValid) {
            return;
        }

        // Parsing and launching run on the UI handler. A missing url key, or no app able to handle
        // the VIEW intent, throws and becomes a -1 reply. That reply uses the fixed method name as
        // func rather than the request's func.
        ThreadManager.getUIHandler().post(() -> {
            try {
                String url = new JSONObject(data).getString("url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);
                sendSuccessSimpleMsgToJS("openExternalBrowser");
            } catch (Exception e) {
                e.printStackTrace();
                sendFailMsgToJS("openExternalBrowser");
            }
        });
    }

    /**
     * 使用WebView打开网页
     * 所需字段： url
     */
    @JavascriptInterface
    public void openWebview(String data) {
        boolean isValid = checkParaValid("openWebview", data);
        if (!isValid) {
            return;
        }

        ThreadManager.getUIHandler().post(() -> {
            try {
                String url = new JSONObject(data).getString("url");
                // Opens the full-screen browser with the same orientation this bridge was created
                // with.
                LilithSDK.getInstance().startFullScreenBrowserActivity(mActivity, url, orientation);
                sendSuccessSimpleMsgToJS("openWebview");
            } catch (Exception e) {
                e.printStackTrace();
                sendFailMsgToJS("openWebview");
            }
        });
    }

    /**
     * 设置标题栏内容
     * 所需字段： title, titleColor, bgColor
     */
    @JavascriptInterface
    public void setNavigationBar(String data) {
        boolean isValid = checkParaValid("setNavigationBar", data);
        if (!isValid) {
            return;
        }
        // When header is null nothing is posted and no reply is sent at all.
        if (header != null) {
            ThreadManager.getUIHandler().post(() -> {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    String title = dataObj.optString("title");
                    String titleColor = dataObj.optString("titleColor");
                    String bgColor = dataObj.optString("bgColor");
                    // The views are checked again on the UI thread. The title is set even when
                    // empty, since optString returns "" for a missing key.
                    if (header != null && tv_title != null) {
                        header.setVisibility(View.VISIBLE);
                        tv_title.setText(title);
                        if (!TextUtils.isEmpty(titleColor)) {
                            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Any
                            // other string throws IllegalArgumentException and reports -1, but by
                            // then the header may already be visible with the new title.
                            tv_title.setTextColor(Color.parseColor(titleColor));
                        }
                        if (!TextUtils.isEmpty(bgColor)) {
                            header.setBackgroundColor(Color.parseColor(bgColor));
                        }
                    }
                    sendSuccessSimpleMsgToJS("setNavigationBar");
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailMsgToJS("setNavigationBar");
                }
            });
        }
    }

    /**
     * 隐藏标题栏
     */
    @JavascriptInterface
    public void hideNavigationBar(String data) {
        LLog.d(TAG, "hideNavigationBar: " + data);
        if (header != null) {
            ThreadManager.getUIHandler().post(() -> {
                header.setVisibility(View.GONE);
            });
            // The reply is sent without waiting for the posted visibility change, and no reply is
            // sent when header is null.
            sendSuccessSimpleMsgToJS("hideNavigationBar");
        }
    }

    /**
     * 显示标题栏
     */
    @JavascriptInterface
    public void showNavigationBar(String data) {
        LLog.d(TAG, "showNavigationBar: " + data);
        if (header != null) {
            Log.d(TAG, "showNavigationBar: " + header);
            ThreadManager.getUIHandler().post(() -> {
                header.setVisibility(View.VISIBLE);
            });
            sendSuccessSimpleMsgToJS("showNavigationBar");
        }
    }

    /**
     * 隐藏返回按钮
     */
    @JavascriptInterface
    public void hideBackBtn(String data) {
        LLog.d(TAG, "hideCloseBtn: " + data);
        // As with the header toggles, a null view means nothing is posted and no reply is sent.
        if (iv_return != null) {
            ThreadManager.getUIHandler().post(() -> {
                iv_return.setVisibility(View.GONE);
            });
            sendSuccessSimpleMsgToJS("hideBackBtn");
        }
    }

    /**
     * 显示返回按钮
     */
    @JavascriptInterface
    public void showBackBtn(String data) {
        LLog.d(TAG, "showCloseBtn: " + data);
        if (iv_return != null) {
            ThreadManager.getUIHandler().post(() -> {
                iv_return.setVisibility(View.VISIBLE);
            });
            sendSuccessSimpleMsgToJS("showBackBtn");
        }
    }

    /**
     * 隐藏关闭按钮
     */
    @JavascriptInterface
    public void hideCloseBtn(String data) {
        LLog.d(TAG, "hideCloseBtn: " + data);
        if (iv_close != null) {
            ThreadManager.getUIHandler().post(() -> {
                iv_close.setVisibility(View.GONE);
            });
            sendSuccessSimpleMsgToJS("hideCloseBtn");
        }
    }

    /**
     * 显示关闭按钮
     */
    @JavascriptInterface
    public void showCloseBtn(String data) {
        LLog.d(TAG, "showCloseBtn: " + data);
        if (iv_close != null) {
            ThreadManager.getUIHandler().post(() -> {
                iv_close.setVisibility(View.VISIBLE);
            });
            sendSuccessSimpleMsgToJS("showCloseBtn");
        }
    }

    @JavascriptInterface
    public void showCamera(String data) {
        LLog.d(TAG, "showCamera: " + data);

        // When the camera permission is missing, the runtime request is started and failure is
        // reported at once. Nothing re-runs this method after the user answers, so the page has to
        // call it again.
        int ret = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        if (ret == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 10023457);
            sendFailMsgToJS("showCamera");
            return;
        }

        ThreadManager.getUIHandler().post(() -> {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE,
            // which reports -1 instead of throwing on launch. Success means only that the camera
            // was opened; the image arrives in the activity result under REQUEST_IMAGE_CAPTURE.
            if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                sendSuccessSimpleMsgToJS("showCamera");
            } else {
                sendFailMsgToJS("showCamera");
            }

        });
    }

    @JavascriptInterface
    public void redirect2MP(String data) {
        boolean isValid = checkParaValid("redirect2MP", data);
        if (!isValid) {
            return;
        }
        ThreadManager.getUIHandler().post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optString yields "" for absent keys, so a missing mp_id, url or mp_state is not
                // treated as an error here.
                String mpId = jsonObject.optString("mp_id");
                String url = jsonObject.optString("url");
                String mpState = jsonObject.optString("mp_state");
                MiniProReq miniProReq = new MiniProReq(mpId, url, mpState);
                // The result callback only logs extraData. The page gets success as soon as the
                // launch is requested, not when the mini program returns.
                MiniProgramManager.INSTANCE.startMiniProgram(miniProReq,
                        extraData -> {
                            LLog.d(TAG, "redirect2MP extraData = " + extraData);
                        }
                );
                sendSuccessSimpleMsgToJS("redirect2MP");
            } catch (Exception e) {
                e.printStackTrace();
                sendFailMsgToJS("redirect2MP");
            }

        });
    }

    /**
     * Rejects null, empty and the literal string "undefined", logging the reason. Any other string
     * passes, even one that is not JSON, and then fails later in parsing. Callers that get false
     * return without sending any reply.
     */
    public boolean checkParaValid(String opName, String data) {
        LLog.d(TAG, opName + ", " + data);
        boolean valid = true;
        String msg = "";
        if (TextUtils.isEmpty(data) || "undefined".equals(data)) {
            valid = false;
            msg = ", str invalid " + data;
        }

        if (!valid) {
            LLog.e(TAG, opName + msg);
        }
        return valid;
    }

    /**
     * Builds {"func":key,"code":0} and passes it as an object literal to the page's
     * parkJSBridgeCallback through a javascript: URL, posted to the main looper because WebView
     * calls must run there. For example, key "hideCloseBtn" loads
     * javascript:parkJSBridgeCallback({"func":"hideCloseBtn","code":0}).
     */
    public void sendSuccessSimpleMsgToJS(String key) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject msgObj = new JSONObject();
                msgObj.put("func", key);
                msgObj.put("code", 0);
                String js = "javascript:parkJSBridgeCallback(" + msgObj + ")";
                if (mViewBrowserView != null) {
                    mViewBrowserView.loadUrl(js);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends a caller-built object unchanged, so the caller must already have set func, code and
     * any data.
     */
    public void sendSuccessMsgToJS(JSONObject msgObj) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                String js = "javascript:parkJSBridgeCallback(" + msgObj + ")";
                if (mViewBrowserView != null) {
                    mViewBrowserView.loadUrl(js);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same shape as the simple success reply but with code -1; when key is empty, func is sent as
     * "".
     */
    public void sendFailMsgToJS(String key) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject msgObj = new JSONObject();
                msgObj.put("func", key);
                msgObj.put("code", -1);
                String js = "javascript:parkJSBridgeCallback(" + msgObj + ")";
                if (mViewBrowserView != null) {
                    mViewBrowserView.loadUrl(js);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
