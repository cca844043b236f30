/*
 * Binds a dialog layout with a title, a message, a positive Button and a negative Button under a
 * RelativeLayout root. inflate builds the layout and passes its root to bind. bind looks up the
 * four ids in order and throws with the first id it cannot find. The binding sets no text or
 * listeners itself; it only keeps the four references.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class ViewContaminationDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button dialogNegativeButton;

  @NonNull
  public final Button dialogPositiveButton;

  @NonNull
  public final TextView labelDialogMessage;

  @NonNull
  public final TextView labelDialogTitle;

  private ViewContaminationDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button dialogNegativeButton, @NonNull Button dialogPositiveButton,
      @NonNull TextView labelDialogMessage, @NonNull TextView labelDialogTitle) {
    this.rootView = rootView;
    this.dialogNegativeButton = dialogNegativeButton;
    this.dialogPositiveButton = dialogPositiveButton;
    this.labelDialogMessage = labelDialogMessage;
    this.labelDialogTitle = labelDialogTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContaminationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because parent.addView is then called on it;
   * otherwise parent only supplies layout params.
   */
  @NonNull
  public static ViewContaminationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_contamination_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewContaminationDialogBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    // id holds the id being checked, so a break reports the earliest failure: if
    // dialog_negative_button and label_dialog_title are both absent, the error names
    // dialog_negative_button.
    missingId: {
      id = R.id.dialog_negative_button;
      Button dialogNegativeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (dialogNegativeButton == null) {
        break missingId;
      }

      id = R.id.dialog_positive_button;
      Button dialogPositiveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (dialogPositiveButton == null) {
        break missingId;
      }

      id = R.id.label_dialog_message;
      TextView labelDialogMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelDialogMessage == null) {
        break missingId;
      }

      id = R.id.label_dialog_title;
      TextView labelDialogTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelDialogTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups succeeded; the root must be a RelativeLayout for this
      // cast to succeed.
      return new ViewContaminationDialogBinding((RelativeLayout) rootView, dialogNegativeButton,
          dialogPositiveButton, labelDialogMessage, labelDialogTitle);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the absent
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
