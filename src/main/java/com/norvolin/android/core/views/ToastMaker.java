/*
 * Shows short toasts in three styles, error, success and warning, each inflated from its own
 * layout whose toast_text view receives the message. The last toast is kept in a field and
 * cancelled before the next one is shown, so a new message replaces one still on screen instead of
 * queueing behind it. The context given at construction is used for inflation and for every Toast.
 */
package com.norvolin.android.core.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolin.android.core.R;

public class ToastMaker {
    private Toast toast;
    private Context context;

    public ToastMaker(Context context){
        this.context = context;
    }

    public void showErrorToast(String toastText) {
        if(toast != null) toast.cancel();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the layout needs a TextView with id toast_text for the next
        // two lines to work.
        View layout = inflater.inflate(R.layout.view_toast_error, null);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(toastText);

        // A new Toast per call; storing it in the field lets the next call cancel it.
        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showSuccessToast(String toastText) {
        if(toast != null) toast.cancel();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_success, null);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(toastText);

        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showWarningToast(String toastText) {
        if(toast != null) toast.cancel();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_warning, null);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(toastText);

        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
