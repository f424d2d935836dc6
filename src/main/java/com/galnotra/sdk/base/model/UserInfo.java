package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Account details: the logins bound to it (each with its info, e.g. "account" for an e-mail),
 * registration and identity state, and extra values the account service gives.
 */
public class UserInfo implements Serializable {
    private final HashMap<LoginType, Map<String, String>> boundInfoMap = new HashMap<>();
    private final HashMap<String, String> userExtra = new HashMap<>();
    private String userRegion;
    private String ip;
    private int restPoint;
    private boolean newReg;
    private boolean identified;
    private boolean abusePrevented;

    /** No phone login is offered, so no phone is associated. */
    public String getAssociatePhone() {
        return null;
    }

    public String getAssociateEmail() {
        Map<String, String> info = boundInfoMap.get(LoginType.TYPE_EMAIL);
        return info == null ? null : info.get("account");
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public String getIp() {
        return ip;
    }

    public int getRestPoint() {
        return restPoint;
    }

    /** True when any login other than the guest one is bound. */
    public boolean domesticHasBindAnyOne() {
        for (LoginType type : boundInfoMap.keySet()) {
            if (type != LoginType.TYPE_GUEST) {
                return true;
            }
        }
        return false;
    }

    public boolean isNewReg() {
        return newReg;
    }

    public void setNewReg(boolean newReg) {
        this.newReg = newReg;
    }

    public boolean isIdentified() {
        return identified;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    public boolean isAbusePrevented() {
        return abusePrevented;
    }

    public List<LoginType> getBoundLoginTypes() {
        return new ArrayList<>(boundInfoMap.keySet());
    }

    public HashMap<LoginType, Map<String, String>> getBoundInfoMap() {
        return boundInfoMap;
    }

    public Map<String, String> getUserExtra() {
        return userExtra;
    }

    public boolean containsLoginType(LoginType type) {
        return boundInfoMap.containsKey(type);
    }

    /** Binds a login to the account, with its info. */
    public void bind(LoginType type, Map<String, String> info) {
        boundInfoMap.put(type, new HashMap<>(info));
    }
}
