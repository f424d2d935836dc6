/*
 * Stand-in for the pages of outside services (the sign-in service's screens, the customer-service
 * vendor's pages): a plain page that names itself and shows the extras it was opened with.
 */
package com.galnotra.sdk.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class StandInPageActivity extends Activity {
    public static final String EXTRA_PAGE = "page";

    public static void open(Context from, String page, Bundle extras) {
        Intent intent = new Intent(from, StandInPageActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_PAGE, page);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String text = "Stand-in page: " + getIntent().getStringExtra(EXTRA_PAGE) + "\n" + extras;
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
        Log.i("StandInPage", text);
    }
}
