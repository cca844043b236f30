/*
 * Wraps the fragment_camera_scan layout: a FrameLayout root holding an IconTextView with ID
 * barcodePauseOverlay and the barcode scanner library's DecoratedBarcodeView. inflate produces the
 * views, and bind looks both up by ID, throwing a NullPointerException that names the first one
 * missing.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.joanzapata.iconify.widget.IconTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentCameraScanBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IconTextView barcodePauseOverlay;

  /**
   * Typed as the scanner library's DecoratedBarcodeView, so the view under this ID must be that
   * class or a subclass, or the cast in bind throws.
   */
  @NonNull
  public final DecoratedBarcodeView decoratedBarcodeView;

  private FragmentCameraScanBinding(@NonNull FrameLayout rootView,
      @NonNull IconTextView barcodePauseOverlay,
      @NonNull DecoratedBarcodeView decoratedBarcodeView) {
    this.rootView = rootView;
    this.barcodePauseOverlay = barcodePauseOverlay;
    this.decoratedBarcodeView = decoratedBarcodeView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with parent-derived layout params. addView below runs only when
    // attachToParent is true and then needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_camera_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraScanBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    // barcodePauseOverlay is searched first, so if both views are absent the message names it
    // rather than decoratedBarcodeView.
    missingId: {
      id = R.id.barcodePauseOverlay;
      IconTextView barcodePauseOverlay = (IconTextView) ViewBindings.findChildViewById(rootView, id);
      if (barcodePauseOverlay == null) {
        break missingId;
      }

      id = R.id.decoratedBarcodeView;
      DecoratedBarcodeView decoratedBarcodeView = (DecoratedBarcodeView) ViewBindings.findChildViewById(rootView, id);
      if (decoratedBarcodeView == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the layout's root is some other class.
      return new FragmentCameraScanBinding((FrameLayout) rootView, barcodePauseOverlay,
          decoratedBarcodeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
