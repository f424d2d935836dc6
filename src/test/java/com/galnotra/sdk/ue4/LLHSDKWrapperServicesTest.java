/*
 * Checks what LLHSDKWrapper returns for device, app and locale queries, and what its other calls
 * leave behind. Those effects are uploads recorded by AliLogTrackInteriorManager, pages started as
 * intents, native callbacks in Natives, and events kept by ReportService. Each test starts the
 * game through TestGame with the ActivityManager's memory info set to 4 GiB total and 1 GiB free.
 * Natives is then cleared, so only the test's own callbacks are seen. The wrapper's static
 * override switch, init config and SDKConfig's locale are reset after every test.
 */
package com.galnotra.sdk.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.evrivel.host.Natives;
import com.evrivel.host.TestGame;
import com.evrivel.ue4.GameActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.report.ReportService;
import com.galnotra.sdk.stub.StandInPageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Device and app info, settings, lifecycle, terminate, customer service and reports, through LLHSDKWrapper. */
@RunWith(RobolectricTestRunner.class)
public class LLHSDKWrapperServicesTest {
    private GameActivity activity;
    private LLHSDKWrapper wrapper;

    @Before
    public void setUp() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes (4 GiB) and 1L << 30 is 1073741824 bytes (1 GiB); the RAM
        // and score checks below compare against these.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        // The memory info is set before the game starts, and the RAM values asserted below come
        // from it.
        shadowOf((ActivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        activity = TestGame.start().activity();
        wrapper = activity.llhsdkWrapper;
        Natives.clear();
    }

    @After
    public void tearDown() {
        // These static settings are restored, so the manifest values and the default locale apply
        // again in any later test.
        LLHSDKWrapper.setShouldUseOverridedConfig(false);
        LLHSDKWrapper.setInitConfig(null);
        SDKConfig.INSTANCE.setLocale(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    private Intent openedPage() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next page
        // opened, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String lastUpload() {
        // The uploads list keeps every upload in order, so its last entry belongs to the most
        // recent call.
        List<String> uploads = AliLogTrackInteriorManager.getInstance().uploads;
        return uploads.get(uploads.size() - 1);
    }

    @Test
    public void deviceUtils_giveWhatTheDeviceSays() {
        assertEquals(Build.BRAND, wrapper.DeviceUtils_getDeviceBrand());
        assertEquals(Build.MODEL, wrapper.DeviceUtils_getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, wrapper.DeviceUtils_getOSVersion());
        assertEquals(TimeZone.getDefault().getID(), wrapper.DeviceUtils_getTimezoneName());
        assertEquals(Build.SUPPORTED_ABIS[0], wrapper.DeviceUtils_getDeviceAbi());
        // The RAM sizes come back as decimal strings, while getTotalMemorySize gives the same 4
        // GiB as a long.
        assertEquals(String.valueOf(4L << 30), wrapper.DeviceUtils_getTotalRAM());
        assertEquals(String.valueOf(1L << 30), wrapper.DeviceUtils_getAvailableRAM());
        assertEquals(4L << 30, wrapper.DeviceUtils_getTotalMemorySize());
        // The Robolectric device is reported as a phone and not as an emulator.
        assertEquals("phone", wrapper.DeviceUtils_getDeviceType());
        assertFalse(wrapper.DeviceUtils_isEmulator());
        // The device has no advertising id (no Play services): the wrapper's "" stands.
        assertEquals("", wrapper.DeviceUtils_getGoogleAdId());
    }

    @Test
    public void deviceScore_reachesNativeFromTheDevicesMemoryAndProcessors() throws Exception {
        // The score arrives later through a native callback, so the loop polls for up to 5 s,
        // idling the main looper each round.
        wrapper.DeviceUtils_getDeviceScore();
        long end = System.currentTimeMillis() + 5000;
        while (TestGame.natives("DeviceUtilsOnDeviceScoreCall").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        String call = TestGame.natives("DeviceUtilsOnDeviceScoreCall").get(0);
        // The score JSON is taken from between the first and last double quote of the recorded
        // native call.
        JSONObject score = new JSONObject(call.substring(call.indexOf("\"") + 1, call.lastIndexOf("\"")));
        int cpus = Runtime.getRuntime().availableProcessors();
        assertEquals(4L << 30, score.getLong("total_memory"));
        // The score is 25 plus cpus * 50 / 8 in integer division, capped at 50. With 3 processors
        // that is 25 + 18 = 43, with 4 it is 50, and with 8 or more it is 75.
        assertEquals(25 + Math.min(50, cpus * 50 / 8), score.getInt("score"));
    }

    @Test
    public void appUtils_comeFromThePackageAndTheManifest() {
        // These values come from the test app's package info and manifest.
        assertEquals(1, wrapper.AppUtils_getVersionCode());
        assertEquals("1.0", wrapper.AppUtils_getVersionName());
        assertEquals("Game", wrapper.AppUtils_getAppName());
        assertEquals("app_2048", wrapper.AppUtils_getAppId());
        assertEquals("game_77", wrapper.AppUtils_getGameID());
        assertEquals("channel_1", wrapper.AppUtils_getChannelID());
        assertEquals("1.0.0", wrapper.AppUtils_getSDKVersionName());
        assertTrue(wrapper.AppUtils_isPackageInstalled(activity.getPackageName()));
        assertFalse(wrapper.AppUtils_isPackageInstalled("no.such.app"));
        // Under Robolectric the app runs in one process named after its package.
        assertEquals(activity.getPackageName(), wrapper.AppUtils_getRunningProcessName());
    }

    @Test
    public void initConfig_overridesTheManifestOnlyWithTheSwitchOnAndTheKeyGiven() {
        Bundle config = new Bundle();
        config.putString(SDKConfig.KEY_APP_ID, "app_9");
        config.putInt(SDKConfig.KEY_GAME_ID, 12);
        // Setting the config alone changes nothing: the manifest's app id still wins until the
        // switch is on.
        LLHSDKWrapper.setInitConfig(config);
        assertEquals("app_2048", wrapper.AppUtils_getAppId());

        LLHSDKWrapper.setShouldUseOverridedConfig(true);
        assertEquals("app_9", wrapper.AppUtils_getAppId());
        // The game id, given as an int, comes back as the string "12".
        assertEquals("12", wrapper.AppUtils_getGameID());
        // Keys missing from the config fall back to the manifest, so the channel id is unchanged.
        assertEquals("channel_1", wrapper.AppUtils_getChannelID());
    }

    @Test
    public void locale_setByLanguageAndRegionOrStatically() {
        wrapper.Localization_setLocale("fr", "FR");
        assertEquals("{\"language\":\"fr\",\"region\":\"FR\"}", wrapper.Localization_getLocale());
        wrapper.Localization_setLocale("", "US");
        // With an empty language, the region read back must equal the default locale's country;
        // the regex pulls the "region" value out of the JSON.
        assertEquals(Locale.getDefault().getCountry(), wrapper.Localization_getLocale().replaceAll(".*\"region\":\"(\\w*)\".*", "$1"));
        // The static setLocale replaces what the instance call set.
        LLHSDKWrapper.setLocale(Locale.JAPAN);
        assertEquals("{\"language\":\"ja\",\"region\":\"JP\"}", wrapper.Localization_getLocale());
    }

    @Test
    public void lifecycle_eachCallIsUploadedNamingTheCallAndActivity() {
        List<String> uploads = AliLogTrackInteriorManager.getInstance().uploads;
        // The activity started in setUp has already uploaded its onResume.
        assertTrue(uploads.toString().contains("call=onResume"));
        // Creating a second GameActivity makes a new onCreate upload that names the activity
        // class.
        Robolectric.buildActivity(GameActivity.class).create();
        assertTrue(lastUpload().contains("call=onCreate"));
        assertTrue(lastUpload().contains("activity=" + GameActivity.class.getName()));

        // onKeyUp returns false for back, leaving the key unconsumed, and still uploads the call
        // with key_code=4, which is Android's KEYCODE_BACK.
        assertFalse(wrapper.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(lastUpload().contains("call=onKeyUp"));
        assertTrue(lastUpload().contains("key_code=4"));
        wrapper.onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(lastUpload().contains("request_code=7"));
        wrapper.onNewIntent(new Intent("open"));
        assertTrue(lastUpload().contains("call=onNewIntent"));
    }

    @Test
    public void terminate_dropsObserversAndListenersThenKillsTheProcess() {
        // The listener is set first, so the test also checks that terminate drops it.
        wrapper.CustomerService_setListener();
        // This is the upload count before terminate; it must not grow afterwards.
        int uploads = AliLogTrackInteriorManager.getInstance().uploads.size();
        LLHSDKWrapper.onTerminate();
        // After terminate, none of these calls may reach native code or upload anything.
        wrapper.Login_startLogin();
        wrapper.CustomerService_showConversation("{}");
        wrapper.onStart();
        idle();
        assertTrue(Natives.snapshot().isEmpty());
        assertEquals(uploads, AliLogTrackInteriorManager.getInstance().uploads.size());
        // Robolectric's ShadowProcess records the kill of the current process instead of ending
        // the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void customerService_pagesCarryTheExtraDataEvenWhenItIsBad() {
        // Each JSON key becomes an intent extra that keeps its JSON type, so "level" is read back
        // as an int.
        wrapper.CustomerService_showFAQs("{\"section\":\"pay\",\"level\":3}");
        Intent faq = openedPage();
        assertEquals("customer service FAQs", faq.getStringExtra(StandInPageActivity.EXTRA_PAGE));
        assertEquals("pay", faq.getStringExtra("section"));
        assertEquals(3, faq.getIntExtra("level", 0));

        wrapper.CustomerService_saveExtraInfo("{\"server\":\"s1\"}");
        // The text given here is not valid JSON, yet the page still carries the server saved by
        // saveExtraInfo.
        wrapper.CustomerService_showConversation("{not json");
        Intent chat = openedPage();
        assertEquals("customer service conversation", chat.getStringExtra(StandInPageActivity.EXTRA_PAGE));
        assertEquals("s1", chat.getStringExtra("server"));

        wrapper.CustomerService_showRate("Enjoying the game?");
        // The rate page receives its text as a plain extra named "text".
        assertEquals("Enjoying the game?", openedPage().getStringExtra("text"));
    }

    @Test
    public void customerService_repliesReachNativeOnlyWhileTheListenerIsSet() {
        wrapper.CustomerService_showConversation("{}");
        idle();
        // Without a listener, the reply still raises the unread count to 1 but makes no native
        // call.
        assertEquals(1, wrapper.CustomerService_getUnreadMsgCount());
        assertTrue(Natives.snapshot().isEmpty());

        wrapper.CustomerService_setListener();
        wrapper.CustomerService_showConversation("{}");
        idle();
        // With the listener set, the same kind of reply gives exactly one native notification,
        // carrying the count 1.
        assertEquals(Arrays.asList("native CustomerServiceOnReceiveNotification(1)"), TestGame.natives("CustomerServiceOnReceiveNotification"));

        wrapper.CustomerService_clearListener();
        wrapper.CustomerService_showConversation("{}");
        idle();
        // After clearing, a further reply adds no notification, so there is still one.
        assertEquals(1, TestGame.natives("CustomerServiceOnReceiveNotification").size());
    }

    @Test
    public void reports_reachTheReportServicesAndNeedAnEventName() {
        // The kept lists hold each report as text, newest last.
        List<String> sdk = ReportService.SDK.kept;
        List<String> third = ReportService.THIRD_PARTY.kept;
        assertTrue(wrapper.Report_reportToLilith("level_up", "3", "hard"));
        // A report is kept as its name followed by its parameters in brackets; the immediate
        // variant adds "immediate".
        assertEquals("level_up [3, hard]", sdk.get(sdk.size() - 1));
        assertTrue(wrapper.Report_reportToLilithImmediate("login"));
        assertEquals("login [] immediate", sdk.get(sdk.size() - 1));
        assertTrue(wrapper.Report_reportToThirdParty("tutorial_done", "5"));
        assertEquals("tutorial_done [5]", third.get(third.size() - 1));
        assertTrue(wrapper.Report_reportRevenueToThirdParty("purchase", "USD", 4.99, "gem_60"));
        // A revenue report keeps the amount and currency after the parameters.
        assertEquals("purchase [gem_60] revenue=4.99 USD", third.get(third.size() - 1));

        int kept = sdk.size();
        // An empty event name is refused with false, and nothing is kept.
        assertFalse(wrapper.Report_reportToLilith("", "3"));
        assertEquals(kept, sdk.size());
    }
}
