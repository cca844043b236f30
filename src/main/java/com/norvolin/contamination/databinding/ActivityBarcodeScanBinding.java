/*
 * Wraps the activity_barcode_scan layout. inflate builds the view tree and hands it to bind, which
 * looks up seven required child views by ID and stores them with the root in final fields. The
 * root must be a RelativeLayout, and it is also exposed as continuousScanLayout, so those two
 * fields point at the same object. A missing child aborts bind with a NullPointerException that
 * names the first absent ID. Callers then reach the toolbar buttons and the fragment container
 * through the public fields.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityBarcodeScanBinding {
  /**
   * Top-level view of the inflated layout, kept private and handed out only through getRoot().
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomToolbarContainer;

  @NonNull
  public final IconButton bottomToolbarFlashButton;

  @NonNull
  public final IconButton bottomToolbarKeyboardButton;

  @NonNull
  public final IconButton bottomToolbarPauseButton;

  @NonNull
  public final IconButton bottomToolbarScanButton;

  @NonNull
  public final IconButton bottomToolbarSendButton;

  /**
   * Same object as rootView: bind assigns the root itself here rather than searching for a child.
   */
  @NonNull
  public final RelativeLayout continuousScanLayout;

  @NonNull
  public final FrameLayout scanFragmentContainer;

  private ActivityBarcodeScanBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomToolbarContainer, @NonNull IconButton bottomToolbarFlashButton,
      @NonNull IconButton bottomToolbarKeyboardButton,
      @NonNull IconButton bottomToolbarPauseButton, @NonNull IconButton bottomToolbarScanButton,
      @NonNull IconButton bottomToolbarSendButton, @NonNull RelativeLayout continuousScanLayout,
      @NonNull FrameLayout scanFragmentContainer) {
    this.rootView = rootView;
    this.bottomToolbarContainer = bottomToolbarContainer;
    this.bottomToolbarFlashButton = bottomToolbarFlashButton;
    this.bottomToolbarKeyboardButton = bottomToolbarKeyboardButton;
    this.bottomToolbarPauseButton = bottomToolbarPauseButton;
    this.bottomToolbarScanButton = bottomToolbarScanButton;
    this.bottomToolbarSendButton = bottomToolbarSendButton;
    this.continuousScanLayout = continuousScanLayout;
    this.scanFragmentContainer = scanFragmentContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodeScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodeScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view. Attaching is done by hand below, and a true attachToParent
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_barcode_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodeScanBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    // Each step assigns id before its lookup, so when a lookup returns null and breaks out, id
    // still holds the ID that was missing. Lookups run in field order, so only the first absent
    // view is reported.
    missingId: {
      id = R.id.bottom_toolbar_container;
      LinearLayout bottomToolbarContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarContainer == null) {
        break missingId;
      }

      id = R.id.bottomToolbarFlashButton;
      IconButton bottomToolbarFlashButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarFlashButton == null) {
        break missingId;
      }

      id = R.id.bottomToolbarKeyboardButton;
      IconButton bottomToolbarKeyboardButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarKeyboardButton == null) {
        break missingId;
      }

      id = R.id.bottomToolbarPauseButton;
      IconButton bottomToolbarPauseButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarPauseButton == null) {
        break missingId;
      }

      id = R.id.bottomToolbarScanButton;
      IconButton bottomToolbarScanButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarScanButton == null) {
        break missingId;
      }

      id = R.id.bottomToolbarSendButton;
      IconButton bottomToolbarSendButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarSendButton == null) {
        break missingId;
      }

      // No lookup here, because the root itself serves as continuousScanLayout. That is why id is
      // left unchanged and this step cannot break out.
      RelativeLayout continuousScanLayout = (RelativeLayout) rootView;

      id = R.id.scan_fragment_container;
      FrameLayout scanFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (scanFragmentContainer == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast throws ClassCastException if the
      // layout's root is not a RelativeLayout.
      return new ActivityBarcodeScanBinding((RelativeLayout) rootView, bottomToolbarContainer,
          bottomToolbarFlashButton, bottomToolbarKeyboardButton, bottomToolbarPauseButton,
          bottomToolbarScanButton, bottomToolbarSendButton, continuousScanLayout,
          scanFragmentContainer);
    }
    // getResourceName gives the full package:type/entry form. For example, a missing flash button
    // yields a message ending in :id/bottomToolbarFlashButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
