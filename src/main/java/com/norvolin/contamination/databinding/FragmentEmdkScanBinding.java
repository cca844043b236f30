/*
 * Binds the fragment_emdk_scan layout, whose FrameLayout root must contain the one view
 * emdkHelpTextView, held in a final field; inflate produces the root and hands it to bind, which
 * finds that view or throws.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentEmdkScanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emdkHelpTextView;

  private FragmentEmdkScanBinding(@NonNull FrameLayout rootView,
      @NonNull TextView emdkHelpTextView) {
    this.rootView = rootView;
    this.emdkHelpTextView = emdkHelpTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmdkScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmdkScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root below means parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_emdk_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmdkScanBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.emdkHelpTextView;
      // Any TextView subclass under this id is accepted; null means no view below rootView carries
      // it, and the break leads to the exception naming emdkHelpTextView.
      TextView emdkHelpTextView = ViewBindings.findChildViewById(rootView, id);
      if (emdkHelpTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentEmdkScanBinding((FrameLayout) rootView, emdkHelpTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
