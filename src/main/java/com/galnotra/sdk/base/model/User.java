package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * A signed-in account: its app uid and token, how it signed in, and its account info.
 */
public class User implements Serializable {
    private final long appUid;
    private final String appToken;
    private final LoginType loginType;
    private final String name;
    private final int limitDeviceCount;
    public final UserInfo userInfo = new UserInfo();

    public User(long appUid, String appToken, LoginType loginType, String name, int limitDeviceCount) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
        this.name = name;
        this.limitDeviceCount = limitDeviceCount;
    }

    public long getAppUid() {
        return appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getName() {
        return name;
    }

    /** A guest account has no login bound but the guest one. */
    public boolean isGuest() {
        return !userInfo.domesticHasBindAnyOne();
    }

    /** An account is safe once it can be recovered through a bound login. */
    public boolean isSafe() {
        return userInfo.domesticHasBindAnyOne();
    }

    public int getLimitDeviceCount() {
        return limitDeviceCount;
    }
}
