/*
 * Shows an alert dialog with a title, a message and one OK button that only dismisses it. When the
 * fragment stops after the dialog has been closed, it finishes the host activity. setTitle and
 * setMessage must be called before the dialog is created, since onCreateDialog reads those fields
 * only once.
 */
package com.teltario.zhenaudi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class InternetDialogFragment extends DialogFragment{
    private AlertDialog.Builder mBuilder = null;
    private String mTitle = "234523525";
    private String mMessage = "AAAA";
    public static final String MY_MESSAGE = "com.givemepass.sendmessage";
    private AlertDialog mDialog = null;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        mBuilder.setTitle(mTitle);
        mBuilder.setMessage(mMessage);
        mBuilder.setIcon(R.drawable.ic_launcher);
        mDialog = mBuilder.create();
        return mDialog;
    }

    @Override
    public void onStop(){
        // Read before super.onStop, which hides a showing dialog; checked afterwards, it would
        // always read as closed and finish the activity even when the fragment is only
        // backgrounded.
        boolean closed = mDialog == null || !mDialog.isShowing();
        super.onStop();
        if (closed) {
            this.getActivity().finish();
        }
    }

    public void setTitle(String title){
        mTitle = title;
    }

    public void setMessage(String message){
        mMessage = message;
    }
}
