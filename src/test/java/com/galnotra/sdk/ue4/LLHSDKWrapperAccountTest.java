/*
 * Robolectric tests drive login and account jobs through the engine-facing wrapper and the
 * LilithSDK singleton. Each test checks up to three results: the current user in UserManager, the
 * native callbacks the test host recorded, and the broadcasts the application sent. Account pages
 * are observed through the extra that names the page on the started intent. setUp gives every test
 * a new game activity and an empty native record. Steps whose results are posted idle the main
 * looper before asserting.
 */
package com.galnotra.sdk.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evrivel.host.Natives;
import com.evrivel.host.TestGame;
import com.evrivel.ue4.GameActivity;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants.BroadcastConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.stub.StandInPageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Login and account jobs, through LLHSDKWrapper as the engine calls it and through LilithSDKUILess. */
@RunWith(RobolectricTestRunner.class)
public class LLHSDKWrapperAccountTest {
    private GameActivity activity;
    private LLHSDKWrapper wrapper;
    private LilithSDK sdk;

    @Before
    public void setUp() {
        activity = TestGame.start().activity();
        wrapper = activity.llhsdkWrapper;
        // LilithSDK is reached through getInstance, so every test uses the same instance with a
        // new activity.
        sdk = LilithSDK.getInstance();
        // Emptied so expected native lists hold only this test's calls.
        Natives.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static String nativeLogin(String name, User user) {
        // For uid 7, token "abc" and a login type numbered 2 this gives: native
        // LoginOnLoginFinish(7, "abc", 2).
        return "native " + name + "(" + user.getAppUid() + ", \"" + user.getAppToken() + "\", " + user.getLoginType().getLoginType() + ")";
    }

    /** The page the last call opened, or null. */
    private String openedPage() {
        // Removes the intent it reads, so a second call without a new start returns null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra(StandInPageActivity.EXTRA_PAGE);
    }

    /** Type and error code of each SDK broadcast sent so far. */
    private static List<String> broadcasts() {
        List<String> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Writes "type" or "type:err_code". A broadcast with type 5 and err_code 10 gives
            // "5:10", and a missing type shows as -1.
            found.add(intent.getIntExtra("type", -1) + (intent.hasExtra("err_code") ? ":" + intent.getIntExtra("err_code", 0) : ""));
        }
        return found;
    }

    private User login() {
        wrapper.Login_startLogin();
        // Login finishes on posted work, so the current user is read after idling.
        idle();
        return UserManager.getInstance().getCurrentUser();
    }

    /** Asks for a code for email and reads it where the stand-in service delivers it: the log. */
    private String sentCode(String email) {
        sdk.startSendEmailCode(activity, email);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AccountService");
        String line = logs.get(logs.size() - 1).msg;
        // Takes the six characters after " code ": a line "... code 123456 ..." gives "123456".
        return line.substring(line.indexOf(" code ") + 6, line.indexOf(" code ") + 12);
    }

    @Test
    public void startLogin_signsInANewGuestThenTheSameAccountAgain() {
        User first = login();
        assertEquals(LoginType.TYPE_GUEST, first.getLoginType());
        // The first login makes a guest and reaches native exactly once.
        assertEquals(Arrays.asList(nativeLogin("LoginOnLoginFinish", first)), TestGame.natives("LoginOnLoginFinish"));

        User again = login();
        assertEquals(first.getAppUid(), again.getAppUid());
        // A second login with nothing cleared returns the same account, and both callbacks carry
        // the first user's values.
        assertEquals(Arrays.asList(nativeLogin("LoginOnLoginFinish", first), nativeLogin("LoginOnLoginFinish", first)),
                TestGame.natives("LoginOnLoginFinish"));
    }

    @Test
    public void startLoginWithScene_isLikeStartLogin() {
        // The scene argument leads to the same callback as Login_startLogin.
        sdk.startLogin(activity, 3);
        idle();
        assertEquals(Arrays.asList(nativeLogin("LoginOnLoginFinish", UserManager.getInstance().getCurrentUser())), TestGame.natives("LoginOnLoginFinish"));
    }

    @Test
    public void queryCurrentUser_givesEmptyObjectBeforeLoginThenTheUser() throws Exception {
        // Before any login both queries return the exact text "{ }", space included.
        assertEquals("{ }", wrapper.Login_queryCurrentUser());
        assertEquals("{ }", wrapper.Login_queryCurrentUserInfo());
        User user = login();

        JSONObject json = new JSONObject(wrapper.Login_queryCurrentUser());
        assertEquals(user.getAppUid(), json.getLong("appUid"));
        assertEquals(user.getAppToken(), json.getString("appToken"));
        assertEquals(LoginType.TYPE_GUEST.getLoginType(), json.getInt("loginType"));
        assertTrue(json.getBoolean("isGuest"));
        assertFalse(json.getBoolean("isSafe"));

        JSONObject info = new JSONObject(wrapper.Login_queryCurrentUserInfo());
        // A fresh guest has one bound type and no associated e-mail.
        assertEquals("[2]", info.getJSONArray("boundTypes").toString());
        assertTrue(info.getBoolean("bNewReg"));
        assertEquals("", info.getString("associateEmail"));
    }

    @Test
    public void isCurrentUserNewReg_isTrueOnlyForTheLoginThatCreatedTheAccount() {
        assertFalse(wrapper.Login_isCurrentUserNewReg());
        login();
        assertTrue(wrapper.Login_isCurrentUserNewReg());
        login();
        // A repeated login of an existing account is not a new registration.
        assertFalse(wrapper.Login_isCurrentUserNewReg());
    }

    @Test
    public void clearAutoLogin_makesTheNextLoginCreateANewAccount() {
        User first = login();
        // Returns true and leaves no current user, so the next login creates a different account.
        assertTrue(wrapper.Login_clearAutoLogin());
        assertEquals("{ }", wrapper.Login_queryCurrentUser());
        User second = login();
        assertNotEquals(first.getAppUid(), second.getAppUid());
        assertTrue(wrapper.Login_isCurrentUserNewReg());
    }

    @Test
    public void switchOrLinkAccount_opensTheProfileOnlyWhenSignedIn() {
        wrapper.Login_switchOrLinkAccount();
        assertNull(openedPage());
        login();
        wrapper.Login_switchOrLinkAccount();
        assertEquals("account profile", openedPage());
    }

    @Test
    public void sendEmailCode_broadcastsSuccessOrTheFailureCode() {
        // One well-formed address and one without "@" give a success and then a failure carrying
        // ERR_BAD_EMAIL, and nothing else.
        sentCode("ann@example.com");
        sdk.startSendEmailCode(activity, "ann.example.com");
        assertEquals(Arrays.asList(BroadcastConstants.TYPE_EMAIL_CODE_SUCCESS + "",
                BroadcastConstants.TYPE_EMAIL_CODE_FAIL + ":" + AccountServiceFactory.ERR_BAD_EMAIL), broadcasts());
    }

    @Test
    public void bindEmail_withTheSentCodeBindsItAndReachesNative() throws Exception {
        User user = login();
        String code = sentCode("ann@example.com");
        // The address has surrounding spaces; the bind still succeeds and the stored e-mail is
        // trimmed.
        sdk.startBindEmail(activity, " ann@example.com ", code);
        idle();

        assertEquals(BroadcastConstants.TYPE_BIND_EMAIL_SUCCESS + "", broadcasts().get(broadcasts().size() - 1));
        // On success the callback carries true, the user's uid and token, and 1 as the last
        // argument.
        assertEquals(Arrays.asList("native LoginOnBindFinish(true, " + user.getAppUid() + ", \"" + user.getAppToken() + "\", 1)"),
                TestGame.natives("LoginOnBindFinish"));
        JSONObject info = new JSONObject(wrapper.Login_queryCurrentUserInfo());
        // A substring check on the array text, enough to show a second bound type was added.
        assertTrue(info.getJSONArray("boundTypes").toString().contains("1"));
        assertEquals("ann@example.com", info.getString("associateEmail"));
        assertFalse(new JSONObject(wrapper.Login_queryCurrentUser()).getBoolean("isGuest"));
    }

    @Test
    public void bindEmail_failsWithoutAUserOrWithAWrongCodeOrAnotherAddress() {
        String code = sentCode("ann@example.com");
        sdk.startBindEmail(activity, "ann@example.com", code);
        idle();
        String fail = BroadcastConstants.TYPE_BIND_EMAIL_FAIL + ":";
        // Index 0 is the code-sent success, so index 1 is the bind failure.
        assertEquals(fail + AccountServiceFactory.ERR_NOT_SIGNED_IN, broadcasts().get(1));
        // With no user the callback reports false, uid 0 and an empty token.
        assertEquals(Arrays.asList("native LoginOnBindFinish(false, 0, \"\", 1)"), TestGame.natives("LoginOnBindFinish"));

        login();
        // Chooses a six-digit code that differs from the one sent.
        sdk.startBindEmail(activity, "ann@example.com", "000000".equals(code) ? "000001" : "000000");
        sdk.startBindEmail(activity, "bob@example.com", code);
        sdk.startBindEmail(activity, "ann@example.com", null);
        List<String> sent = broadcasts();
        // After the first three broadcasts the three calls leave exactly two wrong-code failures.
        assertEquals(Arrays.asList(fail + AccountServiceFactory.ERR_WRONG_CODE, fail + AccountServiceFactory.ERR_WRONG_CODE),
                sent.subList(3, sent.size()));
        assertFalse(UserManager.getInstance().getCurrentUser().userInfo.containsLoginType(LoginType.TYPE_EMAIL));
    }

    @Test
    public void bindEmailUseSDK_opensTheBindPageUnlessBoundOrSignedOut() {
        sdk.startBindEmailUseSDK(activity);
        assertNull(openedPage());
        // Signed out, the call neither opens a page nor broadcasts.
        assertTrue(broadcasts().isEmpty());

        login();
        sdk.startBindEmailUseSDK(activity);
        assertEquals("bind e-mail", openedPage());

        sdk.startBindEmail(activity, "ann@example.com", sentCode("ann@example.com"));
        sdk.startBindEmailUseSDK(activity);
        assertNull(openedPage());
        // Once the e-mail is bound, no page opens and a bind failure with this code is broadcast.
        assertEquals(BroadcastConstants.TYPE_BIND_EMAIL_FAIL + ":10020201", broadcasts().get(broadcasts().size() - 1));
    }

    @Test
    public void switchAccount_opensTheSwitchPageAndSignsInANewAccount() {
        User first = login();
        sdk.showSwitchAccount(activity);
        idle();
        assertEquals("switch account", openedPage());
        User switched = UserManager.getInstance().getCurrentUser();
        // Switching signs in a different account and sends one switch callback with its values.
        assertNotEquals(first.getAppUid(), switched.getAppUid());
        assertEquals(Arrays.asList(nativeLogin("LoginOnSwitchAccountFinish", switched)), TestGame.natives("LoginOnSwitchAccountFinish"));

        sdk.startSwitchAccount(activity, LoginType.TYPE_EMAIL);
        idle();
        assertEquals("switch account", openedPage());
        // The login-type variant opens the same page and adds a second switch callback.
        assertEquals(2, TestGame.natives("LoginOnSwitchAccountFinish").size());
    }

    @Test
    public void accountPages_bindAlwaysAndDeleteOnlyWhenSignedIn() {
        sdk.startCancelAccount(activity);
        // Delete needs a signed-in user, while the bind page opens even signed out.
        assertNull(openedPage());
        sdk.startBindAccount(activity);
        assertEquals("bind account", openedPage());
        login();
        sdk.startCancelAccount(activity);
        assertEquals("delete account", openedPage());
    }

    @Test
    public void deprecatedCalls_onlyLog() {
        login();
        // Empties the record after login so only the calls below are counted.
        Natives.clear();
        sdk.startSwitchAccount(activity);
        sdk.bindLogin(activity, LoginType.TYPE_EMAIL);
        sdk.startCodeTest(activity, "mode");
        idle();
        assertNull(openedPage());
        assertTrue(Natives.snapshot().isEmpty());
    }

    @Test
    public void jsonHelper_convertsBundlesAndJsonBothWays() throws Exception {
        // One value of each kind: 5000000000 is beyond int range and must arrive as a long, while
        // the empty array and the null value are expected to be dropped.
        Bundle bundle = LLHSDKJsonHelper.getBundleFromJsonString(
                "{\"s\":\"x\",\"i\":5,\"l\":5000000000,\"d\":1.5,\"b\":true,\"o\":{\"k\":\"v\"},\"names\":[\"a\",\"b\"],\"ids\":[1,2],\"empty\":[],\"n\":null}");
        assertEquals("x", bundle.getString("s"));
        assertEquals(5, bundle.getInt("i"));
        assertEquals(5000000000L, bundle.getLong("l"));
        assertEquals(1.5, bundle.getDouble("d"), 0);
        assertTrue(bundle.getBoolean("b"));
        assertEquals("v", bundle.getBundle("o").getString("k"));
        assertEquals(Arrays.asList("a", "b"), bundle.getStringArrayList("names"));
        // Numeric arrays become Integer lists, text arrays String lists.
        assertEquals(Arrays.asList(1, 2), bundle.getIntegerArrayList("ids"));
        assertFalse(bundle.containsKey("empty"));
        assertFalse(bundle.containsKey("n"));

        JSONObject json = LLHSDKJsonHelper.GetJsonObjectFromBundle(bundle);
        // A nested Bundle is one of the values JSONObject.wrap cannot convert: it is left out.
        assertFalse(json.has("o"));
        assertEquals("[\"a\",\"b\"]", json.getJSONArray("names").toString());
        assertEquals(5, new JSONObject(LLHSDKJsonHelper.getJsonStringFromBundle(bundle)).getInt("i"));
        // A null bundle gives "{}".
        assertEquals("{}", LLHSDKJsonHelper.getJsonStringFromBundle(null));
        // Text that is not JSON gives an empty bundle, not an exception.
        assertTrue(LLHSDKJsonHelper.getBundleFromJsonString("{not json").isEmpty());
    }
}
