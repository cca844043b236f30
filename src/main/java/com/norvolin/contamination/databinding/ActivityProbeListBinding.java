/*
 * Wraps the activity_probe_list layout: a LinearLayout root holding a CoordinatorLayout, an
 * EmptyRecyclerView, a LinearLayoutCompat with ID empty_view and a text view. inflate produces the
 * tree, and bind looks up those four children by ID in order and stores them in final public
 * fields. Any missing child stops bind with a NullPointerException that names its resource ID. The
 * root must be a LinearLayout or the final cast fails.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.views.recycler.EmptyRecyclerView;

import androidx.viewbinding.ViewBindings;

public final class ActivityProbeListBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the project's EmptyRecyclerView, so the view under this ID must be that class or a
   * subclass, or the cast in bind throws.
   */
  @NonNull
  public final EmptyRecyclerView btDevicesRecyclerView;

  @NonNull
  public final LinearLayoutCompat emptyView;

  @NonNull
  public final CoordinatorLayout probeListCoordinator;

  @NonNull
  public final AppCompatTextView textView;

  private ActivityProbeListBinding(@NonNull LinearLayout rootView,
      @NonNull EmptyRecyclerView btDevicesRecyclerView, @NonNull LinearLayoutCompat emptyView,
      @NonNull CoordinatorLayout probeListCoordinator, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.btDevicesRecyclerView = btDevicesRecyclerView;
    this.emptyView = emptyView;
    this.probeListCoordinator = probeListCoordinator;
    this.textView = textView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProbeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProbeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent reaches addView on null, so callers that attach
    // must pass a container.
    View root = inflater.inflate(R.layout.activity_probe_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProbeListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    // id is set before each search so that, on a null result, the break leaves it naming the
    // missing view. Searches stop at the first failure.
    missingId: {
      id = R.id.btDevicesRecyclerView;
      EmptyRecyclerView btDevicesRecyclerView = (EmptyRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (btDevicesRecyclerView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayoutCompat emptyView = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.probe_list_coordinator;
      CoordinatorLayout probeListCoordinator = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (probeListCoordinator == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Only reached after all four lookups returned non-null.
      return new ActivityProbeListBinding((LinearLayout) rootView, btDevicesRecyclerView, emptyView,
          probeListCoordinator, textView);
    }
    // The message uses the resource name; for example, it reads package:id/empty_view if that
    // lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
