/*
 * Wraps a plain Dialog with a custom layout holding a title, an optional message and two buttons.
 * The constructor stores the texts and default button labels; label setters take effect only if
 * called before build, which inflates the layout, applies the texts and wires the buttons.
 * hideMessage and hideNegativeButton need build first, because the views are looked up there.
 * Either button calls the listener and then dismisses.
 */
package com.norvolin.contamination.core.views.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvolin.contamination.R;

public class NorvolinDialog {

    private Dialog dialog;

    private String titleText;
    private String messageText;
    private String buttonPositiveText;
    private String buttonNegativeText;

    private TextView labelTitle;
    private TextView labelMessage;

    private Button positiveButton;
    private Button negativeButton;

    public NorvolinDialog(Context context, String title, String message) {
        titleText = title;
        messageText = message;

        dialog = new Dialog(context);

        // These defaults from string resources stay in place unless setButtonNegativeText or
        // setButtonPositiveText runs before build copies them onto the buttons.
        buttonNegativeText = context.getString(R.string.base_cancel);
        buttonPositiveText = context.getString(R.string.base_accept);
    }

    public void build(DialogListener listener) {

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_norvolin_dialog);

        labelTitle = dialog.findViewById(R.id.label_dialog_title);
        labelTitle.setText(titleText);

        labelMessage = dialog.findViewById(R.id.label_dialog_message);
        // A null or empty message hides the label, e.g. "" sets it GONE, so the title stands
        // alone.
        if (null != messageText && messageText.length() > 0) {
            labelMessage.setText(messageText);
        } else {
            labelMessage.setVisibility(View.GONE);
        }

        positiveButton = dialog.findViewById(R.id.dialog_positive_button);
        negativeButton = dialog.findViewById(R.id.dialog_negative_button);

        positiveButton.setText(buttonPositiveText);
        negativeButton.setText(buttonNegativeText);

        positiveButton.setOnClickListener(view -> positiveClicked(listener, view));

        negativeButton.setOnClickListener(view -> negativeClicked(listener, view));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void hideMessage() {
        // labelMessage is assigned in build, so calling this before build throws
        // NullPointerException.
        labelMessage.setVisibility(View.GONE);
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
    }

    private void positiveClicked(DialogListener listener, View view) {
        // The listener runs before dismiss, so it sees the dialog still showing.
        listener.onPositiveButtonClicked();
        dialog.dismiss();
    }

    private void negativeClicked(DialogListener listener, View view) {
        listener.onNegativeButtonClicked();
        dialog.dismiss();
    }

    public void setButtonNegativeText(String buttonNegativeText) {
        this.buttonNegativeText = buttonNegativeText;
    }

    public void setButtonPositiveText(String buttonPositiveText) {
        this.buttonPositiveText = buttonPositiveText;
    }

    public void show() {
        dialog.show();
    }

    public interface DialogListener {
        void onNegativeButtonClicked();

        void onPositiveButtonClicked();
    }

}
