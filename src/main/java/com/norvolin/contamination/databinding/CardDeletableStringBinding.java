/*
 * Wraps the card_deletable_string layout: a LinearLayout row holding a text view and a delete
 * IconButton. inflate builds the row and optionally adds it to a parent. bind looks up both
 * children by ID in order and keeps them in final fields. The first child not found ends bind with
 * a NullPointerException naming its ID.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class CardDeletableStringBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView deletableStringItem;

  @NonNull
  public final IconButton deletableStringItemDeleteButton;

  private CardDeletableStringBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView deletableStringItem,
      @NonNull IconButton deletableStringItemDeleteButton) {
    this.rootView = rootView;
    this.deletableStringItem = deletableStringItem;
    this.deletableStringItemDeleteButton = deletableStringItemDeleteButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardDeletableStringBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; a row made this way has no layout params from a container
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardDeletableStringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach set to false gives the row layout params suited to parent
    // without adding it. addView then runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.card_deletable_string, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardDeletableStringBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    // If both children are absent, only deletable_string_item is reported, because its lookup runs
    // first and breaks out.
    missingId: {
      id = R.id.deletable_string_item;
      AppCompatTextView deletableStringItem = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (deletableStringItem == null) {
        break missingId;
      }

      id = R.id.deletable_string_item_delete_button;
      IconButton deletableStringItemDeleteButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (deletableStringItemDeleteButton == null) {
        break missingId;
      }

      return new CardDeletableStringBinding((LinearLayout) rootView, deletableStringItem,
          deletableStringItemDeleteButton);
    }
    // getResourceName turns the numeric id back into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
