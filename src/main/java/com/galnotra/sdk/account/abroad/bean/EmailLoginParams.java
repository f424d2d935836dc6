package com.galnotra.sdk.account.abroad.bean;

/** An e-mail address and the verification code sent to it. */
public class EmailLoginParams {
    private String account;
    private String code;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
