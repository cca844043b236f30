/*
 * Binds the fragment_measurement_comment layout to an object holding its RelativeLayout root and
 * four required views in final fields. inflate produces the root and calls bind, which looks up
 * the four ids in turn. bind returns a binding only when all four are present; otherwise it throws
 * a NullPointerException naming the first missing id.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentMeasurementCommentBinding implements ViewBinding {
  /**
   * Returned by getRoot as a RelativeLayout, the type bind casts the root to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView commentCorropTitleLabel;

  @NonNull
  public final EditText commentEditBox;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final IconButton sendCommentButton;

  private FragmentMeasurementCommentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView commentCorropTitleLabel, @NonNull EditText commentEditBox,
      @NonNull LinearLayout layoutTop, @NonNull IconButton sendCommentButton) {
    this.rootView = rootView;
    this.commentCorropTitleLabel = commentCorropTitleLabel;
    this.commentEditBox = commentEditBox;
    this.layoutTop = layoutTop;
    this.sendCommentButton = sendCommentButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeasurementCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach false, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeasurementCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so that addView below can do it; with attachToParent true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.fragment_measurement_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeasurementCommentBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so that a missing view can be reported by name.
    int id;
    // Lookups run in the order written; with layout_top and send_comment_button both missing, id
    // ends at R.id.layout_top and only that name is reported.
    missingId: {
      id = R.id.comment_corrop_title_label;
      TextView commentCorropTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (commentCorropTitleLabel == null) {
        break missingId;
      }

      id = R.id.comment_edit_box;
      EditText commentEditBox = ViewBindings.findChildViewById(rootView, id);
      if (commentEditBox == null) {
        break missingId;
      }

      id = R.id.layout_top;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.send_comment_button;
      IconButton sendCommentButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCommentButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new FragmentMeasurementCommentBinding((RelativeLayout) rootView,
          commentCorropTitleLabel, commentEditBox, layoutTop, sendCommentButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
