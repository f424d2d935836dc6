/*
 * Asks the user what to do with a chat message identified by its time in milliseconds: retry it,
 * delete it, or cancel. newInstance puts the time in the arguments under "id", and onCreateDialog
 * reads it back. The retry and delete buttons are routed to the hosting ChatActivity, and every
 * button then dismisses the dialog.
 */
package altenor.obfuscated.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daikeapp.support.R;
import com.daikeapp.support.activity.ChatActivity;

/**
 * Create newInstance: {@link RetryDialogFragment#newInstance(long)}
 */
public class RetryDialogFragment extends DialogFragment {

    /**
     * The framework recreates fragments through this no-argument constructor, so state is kept in
     * the arguments rather than in constructor parameters.
     */
    public RetryDialogFragment() {
    }

    public static RetryDialogFragment newInstance(long chatTimeMS) {
        RetryDialogFragment fragment = new RetryDialogFragment();
        Bundle args = new Bundle();
        args.putLong("id", chatTimeMS);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // getArguments is null, and this throws, unless setArguments was called as in newInstance;
        // a missing key reads as 0.
        final long chatTimeMS = arguments.getLong("id");
        // The cast requires the host to be a ChatActivity; any other host throws
        // ClassCastException when the dialog is created.
        final ChatActivity chatActivity = (ChatActivity) getActivity();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dk__retry_prompt)
                .setPositiveButton(R.string.dk__retry_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chatActivity.retryMessage(chatTimeMS);
                        dismiss();
                    }
                })
                .setNeutralButton(R.string.dk__retry_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chatActivity.deleteMessage(chatTimeMS);
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.dk__retry_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and calls nothing on the activity.
                        dismiss();
                    }
                })
                .create();
        return dialog;
    }

}
