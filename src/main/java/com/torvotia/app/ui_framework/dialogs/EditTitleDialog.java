package com.torvotia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * Asks for a new title. It shows no field yet.
 */
public class EditTitleDialog extends Dialog {

    public interface EditVideoListener {
        void Save(String newTitle);

        void Cancel();
    }

    public EditTitleDialog(Context context, EditVideoListener listener) {
        super(context);
    }
}
