/*
 * Stand-in for the date picker library Android-PickerView (com.bigkoo.pickerview; it is not on
 * Maven Central): a date picker over Android's DatePickerDialog, opened at today, with the given
 * cancel and submit texts; submit hands the picked day (at midnight) to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final String mCancelText;
    private final String mSubmitText;

    public TimePickerView(Context context, OnTimeSelectListener listener, String cancelText, String submitText) {
        mContext = context;
        mListener = listener;
        mCancelText = cancelText;
        mSubmitText = submitText;
    }

    public void show() {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(mContext, (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            mListener.onTimeSelect(picked.getTime(), picker);
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // DatePickerDialog answers its own buttons: positive sets the date, negative cancels.
        if (mSubmitText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mSubmitText, dialog);
        }
        if (mCancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mCancelText, dialog);
        }
        dialog.show();
    }
}
