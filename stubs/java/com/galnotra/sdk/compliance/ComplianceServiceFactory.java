/*
 * Stand-in for the SDK's identity-check service (its server is not available here). It checks the
 * form's values, remembers which account each id number identified, marks the signed-in user
 * identified and answers on the main thread. No signed-in user, values that fail the checks, or an
 * id number it already holds for another account: onFail with a code and a message.
 */
package com.galnotra.sdk.compliance;

import android.content.Context;
import android.os.Handler;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.compliance.identify.bean.AbroadIdentifyParams;
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ComplianceServiceFactory {
    public static final int ERR_NOT_LOGGED_IN = 10040001;
    public static final int ERR_INVALID_INFO = 10040002;
    public static final int ERR_ID_USED = 10040003;

    private static final ComplianceServiceFactory INSTANCE = new ComplianceServiceFactory();
    /** Id number -> app uid of the account it identified. */
    private final Map<String, Long> mIdOwners = new HashMap<>();

    public static ComplianceServiceFactory getInstance() {
        return INSTANCE;
    }

    public void identify(Context context, AbroadIdentifyParams params, IdentifyCallback callback) {
        Handler main = new Handler(context.getMainLooper());
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            main.post(() -> callback.onFail(ERR_NOT_LOGGED_IN, "no signed-in user"));
            return;
        }
        String problem = check(params);
        if (problem != null) {
            main.post(() -> callback.onFail(ERR_INVALID_INFO, problem));
            return;
        }
        synchronized (mIdOwners) {
            Long owner = mIdOwners.get(params.getIdNumber());
            if (owner != null && owner != user.getAppUid()) {
                main.post(() -> callback.onFail(ERR_ID_USED, "id number already identifies another account"));
                return;
            }
            mIdOwners.put(params.getIdNumber(), user.getAppUid());
        }
        user.userInfo.setIdentified(true);
        UserManager.getInstance().setCurrentUser(user);
        main.post(() -> callback.onSuccess(user));
    }

    /** What is wrong with the values, or null. */
    private static String check(AbroadIdentifyParams params) {
        if (params.getName() == null || params.getName().trim().isEmpty()) {
            return "name missing";
        }
        String id = params.getIdNumber();
        if (id == null || !id.matches("[0-9]{9}|[0-9]{12}")) {
            return "id number must be 9 or 12 digits";
        }
        Date birth = parse(params.getBirthDate());
        Date issued = parse(params.getIdIssueDate());
        Date now = new Date();
        if (birth == null || birth.after(now)) {
            return "birth date invalid";
        }
        if (issued == null || issued.before(birth) || issued.after(now)) {
            return "issue date invalid";
        }
        return null;
    }

    private static Date parse(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            return yyyyMMdd == null || yyyyMMdd.length() != 8 ? null : format.parse(yyyyMMdd);
        } catch (ParseException e) {
            return null;
        }
    }
}
