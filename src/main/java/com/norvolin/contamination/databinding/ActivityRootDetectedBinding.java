/*
 * Wraps the activity_root_detected layout, binding its RelativeLayout root and one TextView with
 * ID rooted_device_title. inflate builds the tree and bind looks the title up, failing with a
 * NullPointerException that names the ID if it is absent.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityRootDetectedBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView rootedDeviceTitle;

  private ActivityRootDetectedBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView rootedDeviceTitle) {
    this.rootView = rootView;
    this.rootedDeviceTitle = rootedDeviceTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRootDetectedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRootDetectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_root_detected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRootDetectedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    // With a single lookup, the only ID this block can report as missing is rooted_device_title.
    missingId: {
      id = R.id.rooted_device_title;
      TextView rootedDeviceTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rootedDeviceTitle == null) {
        break missingId;
      }

      // Casting throws ClassCastException if the root is not a RelativeLayout.
      return new ActivityRootDetectedBinding((RelativeLayout) rootView, rootedDeviceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
