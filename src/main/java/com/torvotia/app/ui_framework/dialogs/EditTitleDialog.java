/*
 * A bare dialog with a text field and save and cancel buttons. Each button first dismisses the
 * dialog, then tells the listener: Save gets the field's text, Cancel gets nothing.
 */
package com.torvotia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.torvotia.R;

/**
 * Asks for a new title.
 */
public class EditTitleDialog extends Dialog {

    public interface EditVideoListener {
        void Save(String newTitle);

        void Cancel();
    }

    public EditTitleDialog(Context context, final EditVideoListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_title);
        final EditText title = (EditText) findViewById(R.id.dialog_edit_title_text);
        findViewById(R.id.dialog_edit_title_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener can open another dialog or change the screen
                // without this one still on top.
                dismiss();
                // The text is passed as typed, with no trimming or empty check; the listener has
                // to deal with an empty title.
                listener.Save(title.getText().toString());
            }
        });
        findViewById(R.id.dialog_edit_title_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.Cancel();
            }
        });
    }
}
