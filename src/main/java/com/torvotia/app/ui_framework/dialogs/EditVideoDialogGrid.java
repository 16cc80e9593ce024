/*
 * Shares dialog_edit_video with EditVideoDialog but keeps all four action rows, wired to one click
 * handler. It also shows the description when there is one, and hides rename and delete for anyone
 * but the owner. A tap dismisses the dialog first, then the switch maps the tapped row to its one
 * listener call.
 */
package com.torvotia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torvotia.R;

/**
 * The actions on one item of a grid screen; renaming and deleting are the owner's.
 */
public class EditVideoDialogGrid extends Dialog implements View.OnClickListener {

    private EditVideoListener mListener;

    public interface EditVideoListener {
        void editTitle();

        void sendTo();

        void share();

        void delete();
    }

    public EditVideoDialogGrid(Context context, boolean isOwner, String description, EditVideoListener listener) {
        super(context);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_video);
        // The server sends the text "null" for no description.
        if (description != null && !description.equals("null")) {
            TextView descriptionView = (TextView) findViewById(R.id.dialog_edit_description);
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        }
        // All four rows share this dialog as their handler; onClick tells them apart by view id.
        for (int id : new int[]{R.id.dialog_edit_title, R.id.dialog_edit_send_to, R.id.dialog_edit_share, R.id.dialog_edit_delete}) {
            findViewById(id).setOnClickListener(this);
        }
        // Send-to and share stay for non-owners; only rename and delete are hidden.
        if (!isOwner) {
            findViewById(R.id.dialog_edit_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_edit_delete).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback, so whatever the callback opens shows without this dialog
        // above it.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_edit_title:
                mListener.editTitle();
                break;
            case R.id.dialog_edit_send_to:
                mListener.sendTo();
                break;
            case R.id.dialog_edit_share:
                mListener.share();
                break;
            // The delete row is the only other view with this listener, so the default case stands
            // for it.
            default:
                mListener.delete();
                break;
        }
    }
}
