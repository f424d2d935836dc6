/*
 * Stand-in for the date picker library Android-PickerView (com.bigkoo.pickerview; it is not on
 * Maven Central): the listener that receives the date the user submitted.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
