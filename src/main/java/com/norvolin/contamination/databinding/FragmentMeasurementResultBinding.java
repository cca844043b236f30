/*
 * Holds typed references to the views of the measurement result layout, so callers reach them as
 * fields instead of looking up ids again. A caller gets an instance in one of two ways: inflate
 * builds the layout and hands its root to bind, or bind is called on a view tree the caller
 * already has. bind looks up each required child by id in a fixed order. It then either builds the
 * binding from all of them or throws, naming the first id it could not find. The instance keeps
 * nothing beyond these final view references, so it is only as useful as the view tree it was
 * bound to.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every public field is non-null once an instance exists, because the only constructor is private
 * and bind calls it only after each lookup has returned a view.
 */
public final class FragmentMeasurementResultBinding implements ViewBinding {
  /**
   * The root view passed to bind, exposed through getRoot and typed as ConstraintLayout because
   * bind casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IconButton AbortMeasureResultButton;

  @NonNull
  public final IconButton ContinueMeasureResultButton;

  @NonNull
  public final IconButton RetryMeasureResultButton;

  /**
   * The six alpha and beta TextViews come in matching cps, limit and value sets; this class only
   * holds them and sets no text on them.
   */
  @NonNull
  public final TextView alphaCps;

  @NonNull
  public final TextView alphaLimit;

  @NonNull
  public final TextView alphaValue;

  @NonNull
  public final TextView betaCps;

  @NonNull
  public final TextView betaLimit;

  @NonNull
  public final TextView betaValue;

  @NonNull
  public final TextView contResultNextTargetName;

  @NonNull
  public final TextView contResultNextTargetNameTitle;

  @NonNull
  public final TextView contResultTargetId;

  /**
   * Typed as plain View, so bind does no cast for it and accepts any view type carrying that id.
   */
  @NonNull
  public final View headerDivider;

  @NonNull
  public final CardView measurementCard;

  @NonNull
  public final TextView measurementTimeInfoText;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked each
   * argument against null.
   */
  private FragmentMeasurementResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconButton AbortMeasureResultButton,
      @NonNull IconButton ContinueMeasureResultButton,
      @NonNull IconButton RetryMeasureResultButton, @NonNull TextView alphaCps,
      @NonNull TextView alphaLimit, @NonNull TextView alphaValue, @NonNull TextView betaCps,
      @NonNull TextView betaLimit, @NonNull TextView betaValue,
      @NonNull TextView contResultNextTargetName,
      @NonNull TextView contResultNextTargetNameTitle, @NonNull TextView contResultTargetId,
      @NonNull View headerDivider, @NonNull CardView measurementCard,
      @NonNull TextView measurementTimeInfoText) {
    this.rootView = rootView;
    this.AbortMeasureResultButton = AbortMeasureResultButton;
    this.ContinueMeasureResultButton = ContinueMeasureResultButton;
    this.RetryMeasureResultButton = RetryMeasureResultButton;
    this.alphaCps = alphaCps;
    this.alphaLimit = alphaLimit;
    this.alphaValue = alphaValue;
    this.betaCps = betaCps;
    this.betaLimit = betaLimit;
    this.betaValue = betaValue;
    this.contResultNextTargetName = contResultNextTargetName;
    this.contResultNextTargetNameTitle = contResultNextTargetNameTitle;
    this.contResultTargetId = contResultTargetId;
    this.headerDivider = headerDivider;
    this.measurementCard = measurementCard;
    this.measurementTimeInfoText = measurementTimeInfoText;
  }

  /**
   * Returns the same root object that bind received, not a copy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no container layout params and is not attached to
   * anything.
   */
  @NonNull
  public static FragmentMeasurementResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because parent.addView is then called on it.
   */
  @NonNull
  public static FragmentMeasurementResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent while leaving the adding to the next step, so bind gets the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_measurement_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout and each child must match its field type; otherwise the
   * matching cast throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public static FragmentMeasurementResultBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    // id is set before each lookup, so after a break it still holds the id that failed. The checks
    // run in a fixed order: if alpha_cps and beta_cps are both absent, the error names alpha_cps,
    // which is looked up first.
    missingId: {
      id = R.id.AbortMeasureResultButton;
      IconButton AbortMeasureResultButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (AbortMeasureResultButton == null) {
        break missingId;
      }

      id = R.id.ContinueMeasureResultButton;
      IconButton ContinueMeasureResultButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (ContinueMeasureResultButton == null) {
        break missingId;
      }

      id = R.id.RetryMeasureResultButton;
      IconButton RetryMeasureResultButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (RetryMeasureResultButton == null) {
        break missingId;
      }

      id = R.id.alpha_cps;
      TextView alphaCps = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alphaCps == null) {
        break missingId;
      }

      id = R.id.alpha_limit;
      TextView alphaLimit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alphaLimit == null) {
        break missingId;
      }

      id = R.id.alpha_value;
      TextView alphaValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alphaValue == null) {
        break missingId;
      }

      id = R.id.beta_cps;
      TextView betaCps = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (betaCps == null) {
        break missingId;
      }

      id = R.id.beta_limit;
      TextView betaLimit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (betaLimit == null) {
        break missingId;
      }

      id = R.id.beta_value;
      TextView betaValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (betaValue == null) {
        break missingId;
      }

      id = R.id.contResultNextTargetName;
      TextView contResultNextTargetName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contResultNextTargetName == null) {
        break missingId;
      }

      id = R.id.contResultNextTargetNameTitle;
      TextView contResultNextTargetNameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contResultNextTargetNameTitle == null) {
        break missingId;
      }

      id = R.id.contResultTargetId;
      TextView contResultTargetId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contResultTargetId == null) {
        break missingId;
      }

      id = R.id.headerDivider;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.measurementCard;
      CardView measurementCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (measurementCard == null) {
        break missingId;
      }

      id = R.id.measurement_time_info_text;
      TextView measurementTimeInfoText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (measurementTimeInfoText == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned a view.
      return new FragmentMeasurementResultBinding((ConstraintLayout) rootView,
          AbortMeasureResultButton, ContinueMeasureResultButton, RetryMeasureResultButton, alphaCps,
          alphaLimit, alphaValue, betaCps, betaLimit, betaValue, contResultNextTargetName,
          contResultNextTargetNameTitle, contResultTargetId, headerDivider, measurementCard,
          measurementTimeInfoText);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view, such as one ending in id/alpha_cps, rather than showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
