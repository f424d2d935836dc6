/*
 * Stand-in for the SDK's sign-in screens (the sign-in service is not available here). Auto-login
 * signs in the remembered account or a new guest account; switching opens a stand-in page and
 * signs in a new guest account; the other screens are plain stand-in pages that name themselves.
 * Logins and switches are reported to the SDK as its broadcasts.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.Constants.BroadcastConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast
import com.galnotra.sdk.stub.StandInPageActivity
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID

object AccountNavigator {
    private val random = SecureRandom()

    class SwitchAccountOptions(
        val showBack: Boolean,
        val showGuest: Boolean,
        val showEmail: Boolean,
        val showThirdParty: Boolean,
        val showCreate: Boolean
    )

    fun showAutoLogin(activity: Activity) {
        val remembered = UserManager.getInstance().currentUser
        remembered?.userInfo?.isNewReg = false
        val user = remembered ?: newGuest()
        UserManager.getInstance().setCurrentUser(user)
        report(activity, BroadcastConstants.TYPE_LOGIN_FINISH, user)
    }

    fun showSwitchAccount(activity: Activity, options: SwitchAccountOptions) {
        StandInPageActivity.open(activity, "switch account", Bundle().apply {
            putString("options", "back=${options.showBack} guest=${options.showGuest} email=${options.showEmail}" +
                " third_party=${options.showThirdParty} create=${options.showCreate}")
        })
        val user = newGuest()
        UserManager.getInstance().setCurrentUser(user)
        report(activity, BroadcastConstants.TYPE_SWITCH_FINISH, user)
    }

    fun showBindEmail(activity: Activity) = StandInPageActivity.open(activity, "bind e-mail", null)

    fun showBind(activity: Activity, showClose: Boolean) =
        StandInPageActivity.open(activity, "bind account", Bundle().apply { putBoolean("show_close", showClose) })

    fun showProfile(activity: Activity) = StandInPageActivity.open(activity, "account profile", null)

    fun showDeleteAccount(activity: Activity) = StandInPageActivity.open(activity, "delete account", null)

    private fun newGuest(): User {
        val uid = 100000L + random.nextInt(900000000)
        val user = User(uid, UUID.randomUUID().toString().replace("-", ""), LoginType.TYPE_GUEST, "Guest-$uid", 5)
        user.userInfo.bind(LoginType.TYPE_GUEST, mapOf("device" to "this device"))
        user.userInfo.isNewReg = true
        user.userInfo.userRegion = Locale.getDefault().country
        return user
    }

    private fun report(activity: Activity, type: Int, user: User) {
        CommSendBroadcast.getInstance().sendBroadcast(activity, type, Bundle().apply {
            putLong("app_uid", user.appUid)
            putString("app_token", user.appToken)
            putInt("login_type", user.loginType.loginType)
        })
    }
}
