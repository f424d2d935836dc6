/*
 * Stand-in for the customer-service vendor's library (not available here). Its FAQ, chat and rate
 * pages are stand-in pages; it keeps the saved extra info for the next conversation, and its agent
 * answers each conversation with one reply, which is unread until the next conversation opens.
 */
package com.galnotra.sdk.customerservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.stub.StandInPageActivity;

public class CustomerServiceVendor {
    private static final String TAG = "CustomerServiceVendor";
    /** The rate page was shown. */
    public static final int RATE_ACTION_SHOWN = 0;
    private static final CustomerServiceVendor INSTANCE = new CustomerServiceVendor();

    private Bundle mSavedExtra = new Bundle();
    private int mUnread;
    private CustomerServiceInterface.CustomerServiceListener mListener;

    public static CustomerServiceVendor getInstance() {
        return INSTANCE;
    }

    public void showFAQs(Activity activity, Bundle extraData) {
        StandInPageActivity.open(activity, "customer service FAQs", extraData);
    }

    public synchronized void showConversation(Activity activity, Bundle extraData) {
        Bundle data = new Bundle(mSavedExtra);
        if (extraData != null) {
            data.putAll(extraData);
        }
        mUnread = 0;
        StandInPageActivity.open(activity, "customer service conversation", data);
        new Handler(Looper.getMainLooper()).post(this::receiveReply);
    }

    public void showRate(Activity activity, String text, CustomerServiceInterface.RateActionListener listener) {
        Bundle data = new Bundle();
        data.putString("text", text);
        StandInPageActivity.open(activity, "customer service rate", data);
        if (listener != null) {
            listener.onAction(RATE_ACTION_SHOWN, data);
        }
    }

    public synchronized int getUnreadCount() {
        return mUnread;
    }

    public synchronized void setListener(CustomerServiceInterface.CustomerServiceListener listener) {
        mListener = listener;
    }

    public synchronized void saveExtraInfo(Bundle extraInfo) {
        mSavedExtra = extraInfo == null ? new Bundle() : new Bundle(extraInfo);
    }

    private synchronized void receiveReply() {
        mUnread++;
        Log.i(TAG, "agent replied; unread " + mUnread);
        if (mListener != null) {
            mListener.onReceiveNotification(mUnread);
        }
    }
}
