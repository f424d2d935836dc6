package com.galnotra.sdk.account.interfaces.account;

/** Data of a failed bind; the error code and message travel beside it. */
public class BindFailResult {
}
