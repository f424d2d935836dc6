/*
 * Uploads a zipped log in two steps between a WebView page and a native log service.
 * triggerLogTask zips the logs on the UI thread, then calls the page's getUploadUrl with a fresh
 * call id and file metadata. The page answers through setUploadUrl with that id. That method finds
 * the task id stored in logMap, uploads the zip to the returned URL and reports the result. The
 * calls must come in that order, since logMap is what links them.
 */
package sh.lilith.lilithpsp.jsbridge

import android.app.Activity
import android.content.Context
import android.util.Log
import android.webkit.WebView
import java.io.File
import java.util.UUID
import org.json.JSONObject
import sh.lilith.lilithpsp.common.Config
import sh.lilith.lilithpsp.common.LilithPSPInternal
import sh.lilith.lilithpsp.common.MD5Helper

class PSPJsBridge(private val activity: Activity, private val mWebView: WebView?) {

    /**
     * Maps each call id given to the page back to the task id it was created for.
     */
    private val logMap: HashMap<String, String> = HashMap()

    fun triggerLogTask(json: JSONObject) {
        Log.d(TAG, "triggerLogTask, value = $json")

        try {
            val taskId: String = json.getString("task_id")
            // A random UUID with its dashes removed, 32 hex characters, that the page echoes back
            // as call_id.
            val callId: String = UUID.randomUUID().toString().replace("-", "")
            logMap[callId] = taskId
            activity.runOnUiThread {
                if (Config.getInstance().parkService != null && mWebView != null) {
                    Config.getInstance().parkService.zipLog { isSuccess: Boolean ->
                        if (isSuccess) {
                            // If the zip file is missing, wrapOfflineLogParams returns an empty
                            // string, so the script's second argument is left empty.
                            mWebView.loadUrl(String.format("javascript:getUploadUrl('%s', %s)", callId, wrapOfflineLogParams()))
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            Log.d(TAG, "triggerLogTask exception", exception)
        }
    }

    fun setUploadUrl(jsonObject: JSONObject) {
        Log.d(TAG, "setUploadUrl, value = $jsonObject")
        try {
            val callId = jsonObject.getString("call_id")
            // This is null when the call id was not issued here, and the upload still goes ahead
            // with a null task id.
            val taskId: String? = logMap[callId]
            val ret = jsonObject.getInt("ret")

            // Only a ret of 0 continues, and any other value is dropped without logging.
            if (ret == 0) {
                val data = jsonObject.getJSONObject("data")
                val uploadUrl = data.getString("upload_url")
                val getUrl = data.getString("get_url")
                if (Config.getInstance().parkService != null) {
                    Config.getInstance().parkService.uploadLog(uploadUrl) { isSuccess: Boolean ->
                        LilithPSPInternal.getInstance().syncUploadLogStatus(activity as Context, taskId, getUrl, isSuccess)
                    }
                }
            }

        } catch (exception: Exception) {
            Log.e(TAG, "setUploadUrl: exception", exception)
        }
    }

    private fun wrapOfflineLogParams(): String {
        val json = JSONObject()
        try {
            val zipLog =
                    File(activity.getExternalFilesDir("")?.absolutePath + "/park/park_log.zip")
            if (!zipLog.exists()) {
                return ""
            }
            json.put("content_type", "application/zip")
            json.put("content_md5", MD5Helper.getFileBase64(zipLog))
            json.put("ext", "zip")
            json.put("upload_expire", 1800)
            json.put("file_name", "park_log")
        } catch (exception: Exception) {
            Log.e(TAG, "wrapOfflineLogParams: ")
        }
        Log.d(TAG, "wrapOfflineLogParams: json = $json")
        return json.toString()
    }

    companion object {
        private const val TAG = "LilithPSPMainActivity"
    }
}
