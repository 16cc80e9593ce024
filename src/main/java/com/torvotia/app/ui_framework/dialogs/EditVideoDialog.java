/*
 * Uses the same dialog_edit_video layout as EditVideoDialogGrid but hides its send-to and share
 * rows, which leaves rename and delete. For anyone but the owner those two are hidden as well. A
 * tap dismisses the dialog, then calls editTitle for the rename row and delete otherwise.
 */
package com.torvotia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.torvotia.R;

/**
 * The owner's actions on one item of the list screen, whose rows have their own send and share.
 */
public class EditVideoDialog extends Dialog implements View.OnClickListener {

    private EditVideoListener mListener;

    public interface EditVideoListener {
        void editTitle();

        void delete();
    }

    public EditVideoDialog(Context context, boolean isOwner, EditVideoListener listener) {
        super(context);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_video);
        findViewById(R.id.dialog_edit_send_to).setVisibility(View.GONE);
        findViewById(R.id.dialog_edit_share).setVisibility(View.GONE);
        findViewById(R.id.dialog_edit_title).setOnClickListener(this);
        findViewById(R.id.dialog_edit_delete).setOnClickListener(this);
        // A non-owner gets a dialog with neither action row showing.
        if (!isOwner) {
            findViewById(R.id.dialog_edit_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_edit_delete).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback, so a rename dialog opened by editTitle is not left under
        // this one.
        dismiss();
        if (v.getId() == R.id.dialog_edit_title) {
            mListener.editTitle();
        } else {
            mListener.delete();
        }
    }
}
