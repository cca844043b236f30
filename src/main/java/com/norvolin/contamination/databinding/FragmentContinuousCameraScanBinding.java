/*
 * Binds the fragment_continuous_camera_scan layout to an object whose final fields hold its
 * RelativeLayout root and eight required views, so callers can reach them by name without
 * searching the hierarchy again. Both inflate overloads end in bind. bind looks the views up below
 * the root in a fixed order, then either builds an instance or throws for the first id it cannot
 * find. Every field is set once in the private constructor, and each inflate or bind call returns
 * a new binding over the views it was handed.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.joanzapata.iconify.widget.IconTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.contamination.R;
import com.norvolin.contamination.core.views.recycler.EmptyRecyclerView;

import androidx.viewbinding.ViewBindings;

public final class FragmentContinuousCameraScanBinding implements ViewBinding {
  /**
   * Private and typed as RelativeLayout; getRoot is its only reader and returns it with that
   * concrete type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconTextView barcodePauseOverlay;

  @NonNull
  public final RelativeLayout barcodeViewContainer;

  @NonNull
  public final LinearLayoutCompat cameraScanBarcodeListContainer;

  @NonNull
  public final LinearLayoutCompat cameraScanEmptyView;

  @NonNull
  public final EmptyRecyclerView cameraScanRecyclerView;

  @NonNull
  public final CoordinatorLayout cameraScanSnackbarContainer;

  @NonNull
  public final DecoratedBarcodeView decoratedBarcodeView;

  @NonNull
  public final AppCompatTextView textView;

  /**
   * Private, so instances come only from bind, after every view has passed its null check.
   */
  private FragmentContinuousCameraScanBinding(@NonNull RelativeLayout rootView,
      @NonNull IconTextView barcodePauseOverlay, @NonNull RelativeLayout barcodeViewContainer,
      @NonNull LinearLayoutCompat cameraScanBarcodeListContainer,
      @NonNull LinearLayoutCompat cameraScanEmptyView,
      @NonNull EmptyRecyclerView cameraScanRecyclerView,
      @NonNull CoordinatorLayout cameraScanSnackbarContainer,
      @NonNull DecoratedBarcodeView decoratedBarcodeView, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.barcodePauseOverlay = barcodePauseOverlay;
    this.barcodeViewContainer = barcodeViewContainer;
    this.cameraScanBarcodeListContainer = cameraScanBarcodeListContainer;
    this.cameraScanEmptyView = cameraScanEmptyView;
    this.cameraScanRecyclerView = cameraScanRecyclerView;
    this.cameraScanSnackbarContainer = cameraScanSnackbarContainer;
    this.decoratedBarcodeView = decoratedBarcodeView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContinuousCameraScanBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a container, so
    // the caller must place it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContinuousCameraScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from parent, while the branch below does the attaching; attachToParent true therefore needs
    // a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_continuous_camera_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContinuousCameraScanBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so that a missing view can be reported by name.
    int id;
    // Each lookup writes id before searching, so a break leaves id holding the first missing
    // view's id; a view that is present but not of its variable's class throws ClassCastException
    // instead of breaking.
    missingId: {
      id = R.id.barcodePauseOverlay;
      // findChildViewById searches the views below rootView, not rootView itself, and yields null
      // when none of them carries the id.
      IconTextView barcodePauseOverlay = ViewBindings.findChildViewById(rootView, id);
      if (barcodePauseOverlay == null) {
        break missingId;
      }

      id = R.id.barcode_view_container;
      RelativeLayout barcodeViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (barcodeViewContainer == null) {
        break missingId;
      }

      id = R.id.cameraScanBarcodeListContainer;
      LinearLayoutCompat cameraScanBarcodeListContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraScanBarcodeListContainer == null) {
        break missingId;
      }

      id = R.id.cameraScanEmptyView;
      LinearLayoutCompat cameraScanEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (cameraScanEmptyView == null) {
        break missingId;
      }

      id = R.id.cameraScanRecyclerView;
      EmptyRecyclerView cameraScanRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraScanRecyclerView == null) {
        break missingId;
      }

      id = R.id.cameraScanSnackbarContainer;
      CoordinatorLayout cameraScanSnackbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraScanSnackbarContainer == null) {
        break missingId;
      }

      id = R.id.decoratedBarcodeView;
      DecoratedBarcodeView decoratedBarcodeView = ViewBindings.findChildViewById(rootView, id);
      if (decoratedBarcodeView == null) {
        break missingId;
      }

      id = R.id.textView;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all eight
      // lookups have passed.
      return new FragmentContinuousCameraScanBinding((RelativeLayout) rootView, barcodePauseOverlay,
          barcodeViewContainer, cameraScanBarcodeListContainer, cameraScanEmptyView,
          cameraScanRecyclerView, cameraScanSnackbarContainer, decoratedBarcodeView, textView);
    }
    // Reached only through a break; if decoratedBarcodeView were the first view missing,
    // getResourceName returns its package:type/entry name and the message ends in
    // id/decoratedBarcodeView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
