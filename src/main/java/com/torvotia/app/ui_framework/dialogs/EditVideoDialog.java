package com.torvotia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * The actions on one item of the list screen. It shows none yet.
 */
public class EditVideoDialog extends Dialog {

    public interface EditVideoListener {
        void editTitle();

        void delete();
    }

    public EditVideoDialog(Context context, boolean isOwner, EditVideoListener listener) {
        super(context);
    }
}
