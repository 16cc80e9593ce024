package com.torvotia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * The actions on one item of a grid screen. It shows none yet.
 */
public class EditVideoDialogGrid extends Dialog {

    public interface EditVideoListener {
        void editTitle();

        void sendTo();

        void share();

        void delete();
    }

    public EditVideoDialogGrid(Context context, boolean isOwner, String description, EditVideoListener listener) {
        super(context);
    }
}
