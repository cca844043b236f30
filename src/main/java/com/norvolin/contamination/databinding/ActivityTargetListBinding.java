/*
 * Wraps the activity_target_list layout, exposing its RelativeLayout root and a RecyclerView with
 * ID rvTargets. inflate turns the layout into views, and bind finds the list, throwing a
 * NullPointerException with the resource name when it is absent.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityTargetListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView rvTargets;

  private ActivityTargetListBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView rvTargets) {
    this.rootView = rootView;
    this.rvTargets = rvTargets;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTargetListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTargetListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Adding to it happens below and only when asked,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_target_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTargetListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    // id is set before the search so the error path can name what was missing.
    missingId: {
      id = R.id.rvTargets;
      RecyclerView rvTargets = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvTargets == null) {
        break missingId;
      }

      // The cast holds only if the layout's root is a RelativeLayout; otherwise ClassCastException
      // is thrown.
      return new ActivityTargetListBinding((RelativeLayout) rootView, rvTargets);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
