/*
 * Stand-in for the date picker library Android-PickerView (com.bigkoo.pickerview; it is not on
 * Maven Central): builds a TimePickerView, a date picker shown with Android's DatePickerDialog.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private String mCancelText;
    private String mSubmitText;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public TimePickerBuilder setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        mSubmitText = text;
        return this;
    }

    /** The unit labels after year, month, day, hours, minutes and seconds: DatePickerDialog shows none. */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mContext, mListener, mCancelText, mSubmitText);
    }
}
