/*
 * Drives the real-name form through Robolectric as a user would and checks what it shows and
 * whether it finishes. The engine-side settings (orientation, init config and the switch to use
 * it) are static and set through LLHSDKWrapper before each form is built, then cleared after every
 * test; the signed-in user is set on the UserManager singleton, so each test picks its own uid.
 * Outcomes are read from the activity's finishing state, the user's identified flag, the notice
 * views and the latest toast.
 */
package com.galnotra.sdk.abroad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.compliance.ComplianceServiceFactory;
import com.galnotra.sdk.ue4.LLHSDKWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The real-name form, opened and used as a new user would: typing, picking dates, tapping. */
@RunWith(RobolectricTestRunner.class)
public class UILessRealNameActivityTest {
    /**
     * The form built by the latest open; each open replaces it with a new activity.
     */
    private UILessRealNameActivity form;

    private static void signIn(long uid) {
        // The uid also makes the token and display name unique per user.
        UserManager.getInstance().setCurrentUser(new User(uid, "token" + uid, LoginType.TYPE_GUEST, "Guest-" + uid, 5));
    }

    private static boolean identified() {
        User user = UserManager.getInstance().getCurrentUser();
        // False both when nobody is signed in and when the current user is not identified.
        return user != null && user.userInfo.isIdentified();
    }

    /** Opens the form the way the engine sets the SDK up: orientation and init config through the wrapper. */
    private void open(boolean landscape, boolean emailAndPhone) {
        LLHSDKWrapper.setOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle config = new Bundle();
        // The switch's config key turns on with "true", so the boolean's text decides whether the
        // email and phone rows appear.
        config.putString("lilith_sdk_is_vietnam_pb", String.valueOf(emailAndPhone));
        LLHSDKWrapper.setInitConfig(config);
        LLHSDKWrapper.setShouldUseOverridedConfig(true);
        // setup() runs the activity through create, start and resume, so its views exist and are
        // visible before any check.
        form = Robolectric.buildActivity(UILessRealNameActivity.class).setup().get();
    }

    @After
    public void resetSettings() {
        // These settings are static and would otherwise carry into the next test.
        LLHSDKWrapper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        LLHSDKWrapper.setShouldUseOverridedConfig(false);
        LLHSDKWrapper.setInitConfig(null);
    }

    private <T extends View> T view(int id) {
        return form.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private boolean shown(int id) {
        // isShown is false when the view or any ancestor is not visible, so views in hidden rows
        // count as not shown.
        return view(id).isShown();
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    /** A tap, then a second of the user's time passes. */
    private void tap(int id) {
        view(id).performClick();
        // Idling the main looper for a second also runs anything the click posted with a delay of
        // up to a second before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void pickDate(int id, int year, int month, int day) {
        tap(id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so March (3) is passed as 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the field shows the picked date before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without the issue date only name, id number and birth date are filled, which the typing test
     * shows is enough to enable Next.
     */
    private void fill(String idNumber, boolean issueDate) {
        type(R.id.et_lilith_park_abroad_rn_name, "Nguyen Van An");
        type(R.id.et_lilith_park_abroad_rn_id_number, idNumber);
        pickDate(R.id.tv_lilith_park_abroad_rn_birthday, 1990, 3, 7);
        if (issueDate) {
            pickDate(R.id.tv_lilith_park_abroad_rn_birthday_date, 2015, 1, 5);
        }
    }

    private int[] at(int id) {
        int[] at = new int[2];
        // Yields {x, y} in the window, so index 0 compares columns and index 1 rows.
        view(id).getLocationInWindow(at);
        return at;
    }

    @Test
    public void opensFullScreenWithTitleInPortraitAndInLandscape() {
        // Portrait and landscape are opened in turn; each must show the same title and request its
        // own orientation.
        open(false, false);
        assertEquals(form.getString(R.string.lilith_sdk_new_real_name), text(R.id.tv_common_title_context));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, form.getRequestedOrientation());
        // One column: place of issue sits below the name.
        assertEquals(at(R.id.et_lilith_park_abroad_rn_name)[0], at(R.id.et_lilith_park_abroad_rn_place)[0]);
        assertTrue(at(R.id.et_lilith_park_abroad_rn_place)[1] > at(R.id.et_lilith_park_abroad_rn_name)[1]);
        assertTrue((form.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(form.getActionBar());

        open(true, false);
        assertEquals(form.getString(R.string.lilith_sdk_new_real_name), text(R.id.tv_common_title_context));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, form.getRequestedOrientation());
        // Two columns: place of issue sits beside the name.
        assertEquals(at(R.id.et_lilith_park_abroad_rn_name)[1], at(R.id.et_lilith_park_abroad_rn_place)[1]);
        assertTrue(at(R.id.et_lilith_park_abroad_rn_place)[0] > at(R.id.et_lilith_park_abroad_rn_name)[0]);
    }

    @Test
    public void typingAndPickingTheBirthDateEnableNextAndDatesReadDdMmYyyy() {
        open(false, false);
        TextView next = view(R.id.btn_lilith_park_abroad_real_name_next);
        // Next stays disabled until name, id number and birth date all have values; the issue date
        // is not needed for it.
        assertFalse(next.isEnabled());
        type(R.id.et_lilith_park_abroad_rn_name, "Nguyen Van An");
        type(R.id.et_lilith_park_abroad_rn_id_number, "123456789");
        assertFalse(next.isEnabled());

        pickDate(R.id.tv_lilith_park_abroad_rn_birthday, 1990, 3, 7);
        // Picking 1990-03-07 reads "07-03-1990", day first, and the text takes the content colour
        // once a date is set.
        assertEquals("07-03-1990", text(R.id.tv_lilith_park_abroad_rn_birthday));
        assertEquals(form.getColor(R.color.lilith_sdk_font_content_black), this.<TextView>view(R.id.tv_lilith_park_abroad_rn_birthday).getCurrentTextColor());
        assertTrue(next.isEnabled());
        pickDate(R.id.tv_lilith_park_abroad_rn_birthday_date, 2015, 1, 5);
        assertEquals("05-01-2015", text(R.id.tv_lilith_park_abroad_rn_birthday_date));

        // Emptying any required field disables Next again.
        type(R.id.et_lilith_park_abroad_rn_name, "");
        assertFalse(next.isEnabled());
    }

    @Test
    public void eachClearIconShowsOnlyWhileItsFieldHasTextAndEmptiesIt() {
        // Email and phone rows are switched on so all five clear icons can be checked.
        open(false, true);
        int[][] fields = {
                {R.id.et_lilith_park_abroad_rn_name, R.id.iv_lilith_park_abroad_rn_name_close},
                {R.id.et_lilith_park_abroad_rn_id_number, R.id.iv_lilith_park_abroad_rn_id_number_close},
                {R.id.et_lilith_park_abroad_rn_place, R.id.iv_lilith_park_abroad_rn_place_close},
                {R.id.et_lilith_park_abroad_rn_email, R.id.iv_lilith_park_abroad_rn_email_close},
                {R.id.et_lilith_park_abroad_rn_phone, R.id.iv_lilith_park_abroad_rn_phone_close}};
        for (int[] field : fields) {
            assertFalse(shown(field[1]));
            // Any non-empty text, here "12", shows the icon; tapping it empties the field and
            // hides the icon again.
            type(field[0], "12");
            assertTrue(shown(field[1]));
            tap(field[1]);
            assertEquals("", text(field[0]));
            assertFalse(shown(field[1]));
        }
    }

    @Test
    public void nextWithANineOrTwelveDigitIdIdentifiesTheUserAndFinishes() {
        long uid = 300001;
        // A 9-digit and a 12-digit number both pass; uid++ signs a new user in for each pass, so
        // the second cannot succeed on the first user's identification.
        for (String idNumber : new String[] {"100000001", "100000000002"}) {
            signIn(uid++);
            open(false, false);
            fill(idNumber, true);
            tap(R.id.btn_lilith_park_abroad_real_name_next);
            assertTrue(form.isFinishing());
            assertTrue(identified());
        }
    }

    @Test
    public void badIdShowsTheIdNotice_anUnpickedIssueDateGoesToTheService() {
        signIn(300011);
        open(false, false);
        fill("", true);
        // A 10-digit number and one with a letter are refused on Next, not while typing; the
        // notice goes away when the field is cleared with its icon.
        for (String bad : new String[] {"1000000003", "10000000a"}) {
            type(R.id.et_lilith_park_abroad_rn_id_number, bad);
            assertFalse(shown(R.id.tv_lilith_park_abroad_rn_notice_id));
            tap(R.id.btn_lilith_park_abroad_real_name_next);
            assertTrue(shown(R.id.tv_lilith_park_abroad_rn_notice_id));
        }
        tap(R.id.iv_lilith_park_abroad_rn_id_number_close);
        assertFalse(shown(R.id.tv_lilith_park_abroad_rn_notice_id));

        open(false, false);
        // With no issue date picked no notice shows and the request reaches the service, whose
        // ERR_INVALID_INFO comes back as a toast and leaves the form open.
        fill("100000004", false);
        tap(R.id.btn_lilith_park_abroad_real_name_next);
        assertFalse(shown(R.id.tv_lilith_park_abroad_rn_notice_id));
        assertFalse(form.isFinishing());
        assertFalse(identified());
        assertEquals(form.getString(R.string.lilith_sdk_common_error, ComplianceServiceFactory.ERR_INVALID_INFO), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedIdentificationShowsTheErrorAndStays() {
        signIn(300021);
        open(false, false);
        fill("100000005", true);
        tap(R.id.btn_lilith_park_abroad_real_name_next);
        assertTrue(form.isFinishing());

        // A second user giving the number the first one was just identified with is refused with
        // ERR_ID_USED.
        signIn(300022);
        open(false, false);
        fill("100000005", true);
        tap(R.id.btn_lilith_park_abroad_real_name_next);
        assertFalse(form.isFinishing());
        assertFalse(identified());
        assertEquals(form.getString(R.string.lilith_sdk_common_error, ComplianceServiceFactory.ERR_ID_USED), ShadowToast.getTextOfLatestToast());

        // With nobody signed in the service answers ERR_NOT_LOGGED_IN and the form stays open.
        UserManager.getInstance().setCurrentUser(null);
        open(false, false);
        fill("100000006", true);
        tap(R.id.btn_lilith_park_abroad_real_name_next);
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.lilith_sdk_common_error, ComplianceServiceFactory.ERR_NOT_LOGGED_IN), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchHidesOrShowsEmailAndPhoneWithTheirNotices() {
        open(false, false);
        assertFalse(shown(R.id.ll_lilith_park_abroad_rn_email));
        assertFalse(shown(R.id.ll_lilith_park_abroad_rn_phone));

        signIn(300031);
        open(false, true);
        assertTrue(shown(R.id.ll_lilith_park_abroad_rn_email));
        assertTrue(shown(R.id.ll_lilith_park_abroad_rn_phone));
        fill("100000007", true);
        // An address without "@" shows the email notice on Next; typing a valid one hides it right
        // away, without another tap.
        type(R.id.et_lilith_park_abroad_rn_email, "an.example.com");
        tap(R.id.btn_lilith_park_abroad_real_name_next);
        assertTrue(shown(R.id.tv_lilith_park_abroad_rn_notice_email));
        type(R.id.et_lilith_park_abroad_rn_email, "an@example.com");
        assertFalse(shown(R.id.tv_lilith_park_abroad_rn_notice_email));

        // The lowercase "l" in place of a digit makes the phone invalid; the form stays open until
        // the field is cleared and a 10-digit number is typed.
        type(R.id.et_lilith_park_abroad_rn_phone, "09l2345678");
        tap(R.id.btn_lilith_park_abroad_real_name_next);
        assertTrue(shown(R.id.tv_lilith_park_abroad_rn_notice_phone));
        assertFalse(form.isFinishing());
        tap(R.id.iv_lilith_park_abroad_rn_phone_close);
        assertFalse(shown(R.id.tv_lilith_park_abroad_rn_notice_phone));

        type(R.id.et_lilith_park_abroad_rn_phone, "0912345678");
        tap(R.id.btn_lilith_park_abroad_real_name_next);
        assertTrue(form.isFinishing());
    }

    @Test
    public void theBackIconFinishes() {
        open(false, false);
        // The title bar's left icon finishes the form without submitting.
        tap(R.id.iv_common_title_left_btn);
        assertTrue(form.isFinishing());
    }
}
