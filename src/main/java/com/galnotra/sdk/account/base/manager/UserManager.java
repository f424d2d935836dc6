/*
 * Stores the signed-in User by Java-serializing it, Base64-encoding the bytes without line breaks
 * and keeping the text under one key in a private preferences file. Reading reverses these steps.
 * Both directions need SDKConfig's context: before it is set, reads return null and writes are
 * dropped without notice. Each read deserializes anew.
 */
package com.galnotra.sdk.account.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The signed-in user, kept in the app's preferences so that auto-login finds it after a restart.
 * getCurrentUser returns a copy: hand a changed user back with setCurrentUser.
 */
public class UserManager {
    private static final String TAG = "UserManager";
    private static final String PREFS = "sdk_user";
    private static final String KEY_USER = "current_user";
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public User getCurrentUser() {
        SharedPreferences prefs = prefs();
        // A missing preferences file and a missing key both mean no signed-in user.
        String stored = prefs == null ? null : prefs.getString(KEY_USER, null);
        if (stored == null) {
            return null;
        }
        // NO_WRAP matches the encoding flag in setCurrentUser. Text that fails to decode or
        // deserialize is logged and read as signed out rather than thrown.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return (User) in.readObject();
        } catch (Exception e) {
            LogUtils.e(TAG, "getCurrentUser: stored user unreadable", e);
            return null;
        }
    }

    /** Remembers user as the signed-in one; null forgets the signed-in user. */
    public void setCurrentUser(User user) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        // The key is removed, not emptied, so getCurrentUser then returns null.
        if (user == null) {
            prefs.edit().remove(KEY_USER).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Every field of User, including its UserInfo and LoginType, must be serializable. On
        // failure, the user stored earlier stays in place.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(user);
        } catch (Exception e) {
            LogUtils.e(TAG, "setCurrentUser: user not stored", e);
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getCurrentUser already sees this user.
        prefs.edit().putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    private static SharedPreferences prefs() {
        Context context = SDKConfig.INSTANCE.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
