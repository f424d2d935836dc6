/*
 * Every five minutes, the signed-in user's pending purchase orders are fetched from the server and
 * reported. restart cancels any running ticker and starts a new one on the SDK lifecycle scope,
 * and each tick calls processOrders. processOrders queries the orders and, when the config allows,
 * sends per-order third-party events and an "mmp_report" log. It then commits the order IDs and
 * uploads a "dap_commit" log. The public single-order reportDapPurchaseLog wraps one order into
 * the same JSON array shape and reuses the batch uploader.
 */
package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.coroutine.tickerFlow
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.PurchaseReportService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.report.dap.DAPPurchaseEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseReportServiceImpl(private val mSDKContext: SDKContext) : PurchaseReportService {
    private val TAG = "PurchaseReportService"
    /**
     * Read from config on every access, so a config change applies from the next tick.
     */
    private val shouldReportToThirdParty: Boolean
        get() = SDKConfig.configParams.isReportPurchaseFromDap

    /**
     * Looked up on every access and may be null, so callers must handle a missing service.
     */
    private val accountService: AccountService?
        get() = ServiceManager.getInstance().get(AccountService::class.java)

    private val reportService: DAPReportService?
        get() = ServiceManager.getInstance().get(DAPReportService::class.java)

    private var job: Job? = null

    /**
     * Synchronized so that cancelling the old job and storing the new one cannot interleave, which
     * keeps a single ticker alive.
     */
    @Synchronized
    override fun restart() {
        job?.cancel()
        // 5 * 60 * 1000L is 300000 ms between ticks.
        job = tickerFlow(5 * 60 * 1000L, 0L).onEach {
            processOrders()
        }.launchIn(mSDKContext.lifecycle.lifecycleScope)
    }

    /**
     * NonCancellable lets a run that has started finish its query, report and commit even if
     * restart or the lifecycle scope cancels the job mid-run.
     */
    private suspend fun processOrders() = withContext(NonCancellable) {
        try {
            val user = accountService?.currentUser ?: run {
                LLog.i(TAG,"No user to report")
                 return@withContext
            }
            // A null token is sent as an empty string.
            val authUser = PurchaseReportApi.AuthUser(appID = SDKConfig.configParams.appId, uid = user.appUid.toString(), token = user.appToken ?: "")
            val orders = PurchaseReportApi.queryOrders(authUser)
            if(orders.isEmpty()) {
                LLog.i(TAG,"No orders to report")
                return@withContext
            }
            val jsonArray = orders.map { order ->
                JSONObject().apply {
                    put("currency", order.currency)
                    put("amount", order.amount)
                    put("order_id", order.orderId)
                }
            }.let { JSONArray(it) }

            if (shouldReportToThirdParty) {
                reportToThirdParty(orders)
                reportDapPurchaseLog("mmp_report", "v2", jsonArray)
            }
            // 提交订单
            PurchaseReportApi.commitOrders(orders.map{
                it.orderId
            }, authUser)

            // Reached only when commitOrders returns without throwing.
            reportDapPurchaseLog("dap_commit", "v2", jsonArray)
        } catch (e: Exception) {
            LLog.w(TAG,"processOrders failed", e)
        }
    }

    private fun reportToThirdParty(orders: List<PurchaseReportApi.Order>) {
        val reportService = reportService ?: return
        orders.forEach { order ->
            val event = DAPPurchaseEvent(
                eventType = "Purchase",
                currency = order.currency,
                purchaseAmount = order.amount,
            ).apply {
                params = ReportUtil.createParameterMapFromArray(null)
            }
            // One event is sent per order.
            reportService.sendDAPEvent(event)
        }
    }

    override fun reportDapPurchaseLog(eventName: String,
                                      source: String,
                                      currency: String,
                                      revenue: Double,
                                      orderId: String) {
        LLog.d(TAG, "reportDapPurchaseLog single")
        val orderJson = JSONObject().apply {
            put("currency",currency)
            put("amount",revenue)
            // A blank orderId leaves out the key, so the object holds only currency and amount.
            if (orderId.isNotBlank()) {
                put("order_id", orderId)
            }
        }
        val jsonArray = JSONArray().apply { put(orderJson) }
        reportDapPurchaseLog(eventName, source, jsonArray)
    }

    private fun reportDapPurchaseLog(eventName: String, source: String, jsonArray: JSONArray) {
        val accountService = accountService
        val appUid = accountService?.currentUser?.appUid
        // With no logged-in user, nothing is uploaded.
        if (accountService?.currentUser == null) {
            LLog.d(TAG, "reportDapPurchaseLog un login")
            return
        }
        LLog.d(TAG, "reportDapPurchaseLog for jsonArray")
        // For uid 123 and source "v2", this builds {"app_uid":"123","source":"v2","orders":[...]}.
        val content = JSONObject().apply {
            put("app_uid",appUid.toString())
            put("source",source)
            put("orders", jsonArray)
        }

        // The content is sent as a serialized string, not as a nested object.
        val customContent = hashMapOf<String, Any>(
            "custom_content" to content.toString(),
        )

        LLog.uploadLogWithRootParams(eventName, "", customContent, false)
    }
}
