/*
 * Gives typed access to a list item layout: an icon and a title found by id, and the LinearLayout
 * root, which is exposed both by getRoot and as viewTargetListItem. inflate builds the tree and
 * hands it to bind, which either returns the binding or throws naming the first missing id.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norvolin.contamination.R;

public final class ViewTargetListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView targetTitle;

  /**
   * Holds the same object as rootView, since bind fills both from the root.
   */
  @NonNull
  public final LinearLayout viewTargetListItem;

  private ViewTargetListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView targetTitle, @NonNull LinearLayout viewTargetListItem) {
    this.rootView = rootView;
    this.icon = icon;
    this.targetTitle = targetTitle;
    this.viewTargetListItem = viewTargetListItem;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTargetListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTargetListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_target_list_item, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTargetListItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id so a missing view can be reported by name.
    int id;
    // A break here reaches the throw with id set to the lookup that failed, for example
    // R.id.target_title when the icon was found but the title was not.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.target_title;
      TextView targetTitle = ViewBindings.findChildViewById(rootView, id);
      if (targetTitle == null) {
        break missingId;
      }

      // The root is used directly rather than looked up by id, so this entry cannot be missing; a
      // root that is not a LinearLayout throws ClassCastException.
      LinearLayout viewTargetListItem = (LinearLayout) rootView;

      return new ViewTargetListItemBinding((LinearLayout) rootView, icon, targetTitle,
          viewTargetListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
