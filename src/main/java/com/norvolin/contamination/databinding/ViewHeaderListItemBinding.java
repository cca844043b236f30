/*
 * Binds a list header row: a LinearLayout root holding one title TextView. inflate builds the row
 * and passes it to bind. bind finds header_title below the root and throws, naming that id, if it
 * is absent.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class ViewHeaderListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headerTitle;

  /**
   * The root itself: bind stores the same LinearLayout object here and in rootView.
   */
  @NonNull
  public final LinearLayout viewHeaderListItem;

  private ViewHeaderListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView headerTitle, @NonNull LinearLayout viewHeaderListItem) {
    this.rootView = rootView;
    this.headerTitle = headerTitle;
    this.viewHeaderListItem = viewHeaderListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_header_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHeaderListItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.header_title;
      TextView headerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      // Cast after the title lookup, so an absent title is reported before a root of the wrong
      // type would throw ClassCastException.
      LinearLayout viewHeaderListItem = (LinearLayout) rootView;

      return new ViewHeaderListItemBinding((LinearLayout) rootView, headerTitle,
          viewHeaderListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
