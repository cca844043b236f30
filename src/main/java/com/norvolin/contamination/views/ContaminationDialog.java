/*
 * Shows a custom dialog built from a layout with a title, an optional message and two buttons, all
 * text given as string resource ids. The constructor only stores the ids, and showDialog builds a
 * fresh Dialog on each call. Only the positive button reaches the caller through DialogListener,
 * and both buttons close the dialog.
 */
package com.norvolin.contamination.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvolin.contamination.R;

public class ContaminationDialog {

	public interface DialogListener {
		public void onPositiveButtonClicked();
	}
	
	private Context context;

	private int titleId;

	private int messageId;

	
	public ContaminationDialog(Context context, int titleId, int messageId) {
		this.context = context;
		this.titleId = titleId;
		this.messageId = messageId;
	}

	public void showDialog(final DialogListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_contamination_dialog);

		TextView titleLabel = dialog.findViewById(R.id.label_dialog_title);
		titleLabel.setText(titleId);

		TextView messageLabel = dialog.findViewById(R.id.label_dialog_message);
		// A message id of 0 is Android's no-resource value, so the message view is removed from
		// the layout instead of being passed to setText.
		if (messageId == 0) {
			messageLabel.setVisibility(View.GONE);
		} else {
			messageLabel.setText(messageId);
		}

		Button positiveButton = dialog.findViewById(R.id.dialog_positive_button);
		Button negativeButton = dialog.findViewById(R.id.dialog_negative_button);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onPositiveButtonClicked();
				dialog.dismiss();
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
