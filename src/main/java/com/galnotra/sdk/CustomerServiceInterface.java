package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Listeners of the customer-service pages.
 */
public interface CustomerServiceInterface {

    /** Told what the user did on the rate page. */
    interface RateActionListener {
        void onAction(int actionId, Bundle data);
    }

    /** Told the number of unread replies whenever a new reply arrives. */
    interface CustomerServiceListener {
        void onReceiveNotification(int unreadCount);
    }
}
