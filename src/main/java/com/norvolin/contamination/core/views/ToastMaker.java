/*
 * Shows short toasts with custom views in three styles: error, success and warning, each inflated
 * from its own layout with the message placed in the shared toast_text view. All three methods run
 * the same steps: cancel the toast kept from the previous call, inflate the style's layout, set
 * the text, then build and show a new short toast. Because that one field is replaced on every
 * call, a new message hides the one before it, so toasts never pile up.
 */
package com.norvolin.contamination.core.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolin.contamination.R;

public class ToastMaker {
    private Context context;
    /**
     * Last toast shown by any of the three methods, kept so the next call can cancel it; null
     * until the first call.
     */
    private Toast toast;

    public ToastMaker(Context context) {
        this.context = context;
    }


    public void showErrorToast(String text) {

        // Cancels the earlier toast so this message replaces it at once instead of waiting in the
        // queue behind it.
        if (toast != null) toast.cancel();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the toast itself becomes the view's container through
        // setView.
        View layout = inflater.inflate(R.layout.view_toast_error, null);

        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(text);

        // A new Toast is built on every call, since the one in the field may already be cancelled.
        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showSuccessToast(String text) {

        if (toast != null) toast.cancel();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_success, null);

        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(text);

        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showWarningToast(String text) {

        if (toast != null) toast.cancel();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_warning, null);

        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(text);

        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
