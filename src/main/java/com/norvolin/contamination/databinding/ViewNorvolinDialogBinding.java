/*
 * Gives typed access to the five required children of the dialog layout, whose root is a
 * ScrollView. Both inflate overloads build the view tree and pass it to bind. bind looks each id
 * up in a fixed order and returns a binding only when all five are found; otherwise it throws,
 * naming the first missing id.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.contamination.R;

/**
 * View binding for R.layout.view_norvolin_dialog; every field holds a child found by id when bind
 * ran, and the root is the layout's ScrollView.
 */
public final class ViewNorvolinDialogBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final IconButton dialogNegativeButton;

  @NonNull
  public final IconButton dialogPositiveButton;

  @NonNull
  public final TextView labelDialogMessage;

  @NonNull
  public final TextView labelDialogTitle;

  @NonNull
  public final LinearLayout scrollableDialogLayout;

  /**
   * Only bind calls this, after every child has been found, so no field is ever null.
   */
  private ViewNorvolinDialogBinding(@NonNull ScrollView rootView,
      @NonNull IconButton dialogNegativeButton, @NonNull IconButton dialogPositiveButton,
      @NonNull TextView labelDialogMessage, @NonNull TextView labelDialogTitle,
      @NonNull LinearLayout scrollableDialogLayout) {
    this.rootView = rootView;
    this.dialogNegativeButton = dialogNegativeButton;
    this.dialogPositiveButton = dialogPositiveButton;
    this.labelDialogMessage = labelDialogMessage;
    this.labelDialogTitle = labelDialogTitle;
    this.scrollableDialogLayout = scrollableDialogLayout;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNorvolinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNorvolinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done by hand below, so the
    // returned view is the inflated root rather than the parent, which is what bind needs. A true
    // attachToParent needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.view_norvolin_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNorvolinDialogBinding bind(@NonNull View rootView) {
    // Each lookup stores its id so a missing view can be reported by name.
    int id;
    // Each break jumps past the return to the throw, with id still holding the lookup that failed;
    // if the positive button is absent, id is R.id.dialog_positive_button and the message names
    // it.
    missingId: {
      id = R.id.dialog_negative_button;
      IconButton dialogNegativeButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogNegativeButton == null) {
        break missingId;
      }

      id = R.id.dialog_positive_button;
      IconButton dialogPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogPositiveButton == null) {
        break missingId;
      }

      id = R.id.label_dialog_message;
      TextView labelDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (labelDialogMessage == null) {
        break missingId;
      }

      id = R.id.label_dialog_title;
      TextView labelDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (labelDialogTitle == null) {
        break missingId;
      }

      id = R.id.scrollable_dialog_layout;
      LinearLayout scrollableDialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollableDialogLayout == null) {
        break missingId;
      }

      // The root is cast unchecked, so a layout whose root is not a ScrollView fails here with
      // ClassCastException.
      return new ViewNorvolinDialogBinding((ScrollView) rootView, dialogNegativeButton,
          dialogPositiveButton, labelDialogMessage, labelDialogTitle, scrollableDialogLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
