/*
 * Binds the fragment_continuous_emdk_scan layout to an object holding its FrameLayout root and
 * five required views in final fields. The single-argument inflate delegates to the three-argument
 * one, which inflates the layout, optionally adds it to parent, then calls bind. bind searches
 * below the root for each id in turn, then either constructs the binding or throws a
 * NullPointerException naming the first id it misses. No state is shared between instances.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.views.recycler.EmptyRecyclerView;

import androidx.viewbinding.ViewBindings;

public final class FragmentContinuousEmdkScanBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the root to that class; callers read it through
   * getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyRecyclerView emdkRecyclerView;

  @NonNull
  public final LinearLayoutCompat emdkScanBarcodeListContainer;

  @NonNull
  public final LinearLayoutCompat emdkScanEmptyView;

  @NonNull
  public final CoordinatorLayout emdkScanSnackbarContainer;

  @NonNull
  public final AppCompatTextView textView;

  private FragmentContinuousEmdkScanBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyRecyclerView emdkRecyclerView,
      @NonNull LinearLayoutCompat emdkScanBarcodeListContainer,
      @NonNull LinearLayoutCompat emdkScanEmptyView,
      @NonNull CoordinatorLayout emdkScanSnackbarContainer, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.emdkRecyclerView = emdkRecyclerView;
    this.emdkScanBarcodeListContainer = emdkScanBarcodeListContainer;
    this.emdkScanEmptyView = emdkScanEmptyView;
    this.emdkScanSnackbarContainer = emdkScanSnackbarContainer;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContinuousEmdkScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContinuousEmdkScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the inflater only derives layout params from parent; the real
    // attach happens below and needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_continuous_emdk_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a view is missing the exception is thrown with
    // the root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentContinuousEmdkScanBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so that a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the return and carries the last id written, which is the id
    // of the lookup that came back null.
    missingId: {
      id = R.id.emdkRecyclerView;
      EmptyRecyclerView emdkRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (emdkRecyclerView == null) {
        break missingId;
      }

      id = R.id.emdkScanBarcodeListContainer;
      LinearLayoutCompat emdkScanBarcodeListContainer = ViewBindings.findChildViewById(rootView, id);
      if (emdkScanBarcodeListContainer == null) {
        break missingId;
      }

      id = R.id.emdkScanEmptyView;
      LinearLayoutCompat emdkScanEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (emdkScanEmptyView == null) {
        break missingId;
      }

      id = R.id.emdkScanSnackbarContainer;
      CoordinatorLayout emdkScanSnackbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (emdkScanSnackbarContainer == null) {
        break missingId;
      }

      // textView is looked up last, so it is reported only when the four views before it were all
      // found.
      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout makes this cast throw ClassCastException rather than the
      // missing-view exception below.
      return new FragmentContinuousEmdkScanBinding((FrameLayout) rootView, emdkRecyclerView,
          emdkScanBarcodeListContainer, emdkScanEmptyView, emdkScanSnackbarContainer, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
