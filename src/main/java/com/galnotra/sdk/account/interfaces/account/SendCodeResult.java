package com.galnotra.sdk.account.interfaces.account;

/** Data of a code request; the error code and message of a failure travel beside it. */
public class SendCodeResult {
}
