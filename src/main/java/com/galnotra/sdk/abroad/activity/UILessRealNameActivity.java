/*
 * Collects identity details for a real-name check in a full-screen dialog and submits them through
 * ComplianceServiceFactory.identify. onCreate inflates a landscape or portrait layout, binds the
 * fields and routes their clicks to onClick. The activity is also the TextWatcher for all five
 * text fields, and afterTextChanged keeps the clear icons and the Next button in step with their
 * contents. The two date fields are filled only by the time picker in showDatePicker, as
 * dd-MM-yyyy text. Next calls checkValid, which checks email, phone and ID number, reformats the
 * dates to yyyyMMdd and finishes the activity once identification succeeds.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.compliance.ComplianceServiceFactory;
import com.galnotra.sdk.compliance.identify.bean.AbroadIdentifyParams;
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UILessRealNameActivity extends BaseDialogActivity implements TextWatcher,View.OnClickListener {

    /**
     * The birth date and issue date are TextViews, not EditTexts, so typing never changes them and
     * the TextWatcher never sees them; only the picker callbacks set their text.
     */
    private TextView tv_birthDate;
    private TextView tv_idNumber_date;
    private EditText et_idNumber;
    private EditText et_idNumber_place;
    private EditText et_email;
    private EditText et_phone;
    private EditText et_userName;
    /**
     * Index of the selected spinner row as a decimal string, for example row 1 gives "1"; it stays
     * null until the spinner listener first fires and is passed unchanged to AbroadIdentifyParams.
     */
    private String sex;
    /**
     * Enabled only when name, ID number and birth date are all non-empty; afterTextChanged
     * recomputes this, and the birthday picker callback can also enable it.
     */
    private Button next;

    /**
     * Shown when the ID number fails its check, and also for any exception thrown inside
     * checkValid, such as an unparsable birth date.
     */
    private TextView tv_notice;

    /**
     * Clear buttons, one per text field; each is visible only while its field holds text.
     */
    private ImageView iv_name_close;
    private ImageView iv_number_close;
    private ImageView iv_place_close;
    private ImageView iv_phone_close;
    private ImageView iv_email_close;

    private TextView tv_notice_email;
    private TextView tv_notice_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and the orientation constant passed to doNotchHandler must match, so both are
        // chosen from the same isLandScape result.
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_realname_landscape);
            doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_realname_portrait);
            doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        }

        TextView tv_common_title_context  = findViewById(R.id.tv_common_title_context);
        ImageView iv_common_title_left_btn = findViewById(R.id.iv_common_title_left_btn);

        tv_common_title_context.setText(getString(R.string.lilith_sdk_new_real_name));
        iv_common_title_left_btn.setVisibility(View.VISIBLE);

        iv_common_title_left_btn.setOnClickListener(new SingleClickListener(this));

        LinearLayout ll_rn_email = findViewById(R.id.ll_lilith_park_abroad_rn_email);
        LinearLayout ll_rn_phone = findViewById(R.id.ll_lilith_park_abroad_rn_phone);
        // With this switch off, the email and phone rows are hidden; checkValid reads those fields
        // only under the same switch, so hidden fields are sent as empty strings.
        if (!DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM_PB) ) {
            ll_rn_email.setVisibility(View.GONE);
            ll_rn_phone.setVisibility(View.GONE);
        }

        et_userName = findViewById(R.id.et_lilith_park_abroad_rn_name);
        et_idNumber = findViewById(R.id.et_lilith_park_abroad_rn_id_number);
        tv_birthDate = findViewById(R.id.tv_lilith_park_abroad_rn_birthday);
        Spinner et_sex = findViewById(R.id.et_lilith_park_abroad_rn_sex);
        et_idNumber_place = findViewById(R.id.et_lilith_park_abroad_rn_place);
        tv_idNumber_date = findViewById(R.id.tv_lilith_park_abroad_rn_birthday_date);
        tv_notice = findViewById(R.id.tv_lilith_park_abroad_rn_notice_id);
        tv_notice_email = findViewById(R.id.tv_lilith_park_abroad_rn_notice_email);
        tv_notice_phone = findViewById(R.id.tv_lilith_park_abroad_rn_notice_phone);
        et_email = findViewById(R.id.et_lilith_park_abroad_rn_email);
        et_phone = findViewById(R.id.et_lilith_park_abroad_rn_phone);
        next = findViewById(R.id.btn_lilith_park_abroad_real_name_next);

        tv_birthDate.setOnClickListener(new SingleClickListener(this));
        tv_idNumber_date.setOnClickListener(new SingleClickListener(this));
        next.setOnClickListener(new SingleClickListener(this));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.lilith_sdk_new_real_name_sex, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        et_sex.setAdapter(adapter);
        et_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sex = "" + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One watcher serves all five fields, so afterTextChanged cannot tell which field changed
        // and re-evaluates every field each time.
        et_idNumber.addTextChangedListener(this);
        et_userName.addTextChangedListener(this);
        et_idNumber_place.addTextChangedListener(this);
        et_email.addTextChangedListener(this);
        et_phone.addTextChangedListener(this);

        // Must run after the watchers are added but before any text changes, since
        // afterTextChanged dereferences the close icons it binds.
        initCloseUIView();
     }

    private void initCloseUIView()
    {
        iv_name_close = findViewById(R.id.iv_lilith_park_abroad_rn_name_close);
        iv_number_close = findViewById(R.id.iv_lilith_park_abroad_rn_id_number_close);
        iv_place_close = findViewById(R.id.iv_lilith_park_abroad_rn_place_close);
        iv_email_close = findViewById(R.id.iv_lilith_park_abroad_rn_email_close);
        iv_phone_close = findViewById(R.id.iv_lilith_park_abroad_rn_phone_close);

        iv_name_close.setOnClickListener(new SingleClickListener(this));
        iv_number_close.setOnClickListener(new SingleClickListener(this));
        iv_place_close.setOnClickListener(new SingleClickListener(this));
        iv_email_close.setOnClickListener(new SingleClickListener(this));
        iv_phone_close.setOnClickListener(new SingleClickListener(this));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_lilith_park_abroad_rn_birthday) {
            // The birth date is not watched, so this callback enables Next itself when name and ID
            // are already filled; it only enables and never disables.
            showDatePicker(new OnTimeSelectorFinishListener() {
                @Override
                public void TimeSelectorFinish(Date date) {
                    // Example: a chosen date of 5 March 1990 is shown as "05-03-1990", the form
                    // checkValid later splits on "-".
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    String time = sdf.format(date);
                    tv_birthDate.setText(time);
                    tv_birthDate.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));

                    if (!TextUtils.isEmpty(et_userName.getText().toString())
                            && !TextUtils.isEmpty(et_idNumber.getText().toString()))
                        next.setEnabled(true);
                }
            });
        } else if (v.getId() == R.id.tv_lilith_park_abroad_rn_birthday_date) {
            showDatePicker(new OnTimeSelectorFinishListener() {
                @Override
                public void TimeSelectorFinish(Date date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    String  time = sdf.format(date);
                    tv_idNumber_date.setText(time);
                    tv_idNumber_date.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));
                }
            });
        } else if (v.getId() == R.id.btn_lilith_park_abroad_real_name_next) {
            // Submission happens only through this branch; identification itself starts inside
            // checkValid and only after every check passes.
            checkValid();
        } else if (v.getId() == R.id.iv_common_title_left_btn) {
            finish();
        } else if (v.getId() == R.id.iv_lilith_park_abroad_rn_name_close) {
            et_userName.setText("");
        } else if (v.getId() == R.id.iv_lilith_park_abroad_rn_id_number_close) {
            // Clearing a field also fires afterTextChanged, which hides the icon and re-evaluates
            // Next.
            et_idNumber.setText("");
            tv_notice.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_lilith_park_abroad_rn_place_close) {
            et_idNumber_place.setText("");
        } else if (v.getId() == R.id.iv_lilith_park_abroad_rn_email_close) {
            et_email.setText("");
            tv_notice_email.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_lilith_park_abroad_rn_phone_close) {
            et_phone.setText("");
            tv_notice_phone.setVisibility(View.GONE);
        }
    }

    /**
     * Calls the listener only from onTimeSelect, so cancelling the picker leaves the date field
     * untouched.
     */
    private void showDatePicker(final OnTimeSelectorFinishListener listener) {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);

        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                listener.TimeSelectorFinish(date);
            }
        }).setCancelText(getResources().getString(R.string.lilith_sdk_hint_cancel))//取消按钮文字
                .setSubmitText(getResources().getString(R.string.lilith_sdk_phone_action_btn_submit))//确定按钮文字
                .setLabel("","","","","","")
                .build();
        pvTime.show();
    }

    /**
     * Reads all fields, checks email and phone first (only under the switch), then rebuilds dates
     * and checks the ID; each failure shows its own notice and stops before identify is called.
     */
    private void checkValid() {
        try {
            String name = et_userName.getText().toString().trim();
            String idNumber = et_idNumber.getText().toString().trim();
            String birthDate = tv_birthDate.getText().toString().trim();
            String idNumberPlace = et_idNumber_place.getText().toString().trim();
            String idIssueDate = tv_idNumber_date.getText().toString().trim();

            String email = "";
            String phone = "";

            if ( DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM_PB) ) {
                email = et_email.getText().toString().trim();
                phone = et_phone.getText().toString().trim();

                // An empty email is accepted; otherwise it only has to contain "@", so "a@b"
                // passes and "ab" shows the email notice and returns.
                boolean email_valid = TextUtils.isEmpty(email) || (email.contains("@"));
                if (!email_valid) {
                    tv_notice_email.setVisibility(View.VISIBLE);
                    return;
                }

                // Checked after email, so when both are wrong only the email notice appears until
                // email passes.
                boolean phone_valid = TextUtils.isEmpty(phone) || (ParamsUtils.isNumeric(phone));
                if (!phone_valid) {
                    tv_notice_phone.setVisibility(View.VISIBLE);
                    return;
                }
            }

            // dd-MM-yyyy -> yyyyMMdd
            String[] strBirth = birthDate.split("-");
            // Example: "05-03-1990" splits into ["05","03","1990"] and becomes "19900305"; an
            // empty birth date splits into one element, and the index 2 access throws into the
            // catch below.
            String birthDateStr = strBirth[2]+strBirth[1]+strBirth[0];

            String[] issueDateParts = idIssueDate.split("-");
            // The issue date is parsed the same way; like the place, it may be left empty (Next
            // does not wait for it) and is then sent empty.
            String idIssueDateStr = TextUtils.isEmpty(idIssueDate) ? "" : issueDateParts[2]+issueDateParts[1]+issueDateParts[0];

            // The ID must pass ParamsUtils.isNumeric and be exactly 9 or 12 characters long, for
            // example 9 digits pass and 11 digits show the notice.
            boolean valid_id = ( ParamsUtils.isNumeric(idNumber) && (idNumber.length() == 9 || idNumber.length() == 12));
            if (!valid_id) {
                tv_notice.setVisibility(View.VISIBLE);
            } else {
                tv_notice.setVisibility(View.GONE);

                AbroadIdentifyParams idParams = new AbroadIdentifyParams(name, idNumber, birthDateStr,
                        sex, idNumberPlace, idIssueDateStr, email, phone);

                ComplianceServiceFactory.getInstance().identify(this, idParams, new IdentifyCallback() {
                    @Override
                    public void onSuccess(User user) {
                        // Success closes the form; on failure the activity stays open and the
                        // error code goes to the shared handler so the user can retry.
                        finish();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        CommonWidgetUtils.handleCommonError(UILessRealNameActivity.this, errCode);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception in the steps above ends here and reuses the ID notice.
            tv_notice.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Callback used by showDatePicker to pass the chosen Date back to the field that opened the
     * picker.
     */
    public interface OnTimeSelectorFinishListener {
        void TimeSelectorFinish(Date date);
    }

    /**
     * Fixed to true for this screen, like getIsHiddenTitleView.
     */
    @Override
    public boolean getIsFullScreen() {
        return true;
    }

    @Override
    public boolean getIsHiddenTitleView() {
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides all three error notices, so each stays visible only until the next
        // change.
        tv_notice.setVisibility(View.GONE);
        tv_notice_email.setVisibility(View.GONE);
        tv_notice_phone.setVisibility(View.GONE);

        if (TextUtils.isEmpty(et_userName.getText().toString())) {
            iv_name_close.setVisibility(View.GONE);
        } else {
            iv_name_close.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(et_idNumber.getText().toString())) {
            iv_number_close.setVisibility(View.GONE);
        } else {
            iv_number_close.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(et_idNumber_place.getText().toString())) {
            iv_place_close.setVisibility(View.GONE);
        } else {
            iv_place_close.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(et_email.getText().toString())) {
            iv_email_close.setVisibility(View.GONE);
        } else {
            iv_email_close.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            iv_phone_close.setVisibility(View.GONE);
        } else {
            iv_phone_close.setVisibility(View.VISIBLE);
        }

        // Example: with name and ID filled but no birth date chosen, Next stays disabled.
        next.setEnabled(!TextUtils.isEmpty(et_userName.getText().toString())
                && !TextUtils.isEmpty(et_idNumber.getText().toString())
                && !TextUtils.isEmpty(tv_birthDate.getText().toString()));
    }
}
