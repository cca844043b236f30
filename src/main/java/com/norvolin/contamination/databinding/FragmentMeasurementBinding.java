/*
 * Binds the fragment_measurement layout to an object whose final fields hold its ConstraintLayout
 * root and thirteen required views. inflate creates the root, adds it to parent only on request,
 * and calls bind. bind finds each view below the root in a fixed order and stops at the first id
 * with no view, then throws a NullPointerException that names it. Each call yields a new instance
 * whose fields never change.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentMeasurementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field keeps the capitalised name of its layout id, R.id.MeasureButton.
   */
  @NonNull
  public final IconButton MeasureButton;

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
  public final TextView contMeasuringTarget;

  /**
   * Declared as a plain View, so whatever class the layout uses under this id is accepted.
   */
  @NonNull
  public final View headerDivider;

  @NonNull
  public final CardView measurementCard;

  @NonNull
  public final ProgressBar measurementProgressBar;

  @NonNull
  public final LinearLayout measurementProgressContainer;

  @NonNull
  public final TextView measurementProgressText;

  /**
   * Private; bind is the only caller, and it passes views that have all been found.
   */
  private FragmentMeasurementBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconButton MeasureButton, @NonNull TextView alphaCps, @NonNull TextView alphaLimit,
      @NonNull TextView alphaValue, @NonNull TextView betaCps, @NonNull TextView betaLimit,
      @NonNull TextView betaValue, @NonNull TextView contMeasuringTarget,
      @NonNull View headerDivider, @NonNull CardView measurementCard,
      @NonNull ProgressBar measurementProgressBar,
      @NonNull LinearLayout measurementProgressContainer,
      @NonNull TextView measurementProgressText) {
    this.rootView = rootView;
    this.MeasureButton = MeasureButton;
    this.alphaCps = alphaCps;
    this.alphaLimit = alphaLimit;
    this.alphaValue = alphaValue;
    this.betaCps = betaCps;
    this.betaLimit = betaLimit;
    this.betaValue = betaValue;
    this.contMeasuringTarget = contMeasuringTarget;
    this.headerDivider = headerDivider;
    this.measurementCard = measurementCard;
    this.measurementProgressBar = measurementProgressBar;
    this.measurementProgressContainer = measurementProgressContainer;
    this.measurementProgressText = measurementProgressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeasurementBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is returned unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeasurementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false here so that addView below does the attaching; this needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_measurement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeasurementBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so that a missing view can be reported by name.
    int id;
    // The labelled block lets any failed lookup jump straight past the return, with id still set
    // to that lookup's id.
    missingId: {
      id = R.id.MeasureButton;
      IconButton MeasureButton = ViewBindings.findChildViewById(rootView, id);
      if (MeasureButton == null) {
        break missingId;
      }

      // Ids are checked in the order written, so with both alpha_cps and beta_cps missing, the
      // exception reports only alpha_cps.
      id = R.id.alpha_cps;
      TextView alphaCps = ViewBindings.findChildViewById(rootView, id);
      if (alphaCps == null) {
        break missingId;
      }

      id = R.id.alpha_limit;
      TextView alphaLimit = ViewBindings.findChildViewById(rootView, id);
      if (alphaLimit == null) {
        break missingId;
      }

      id = R.id.alpha_value;
      TextView alphaValue = ViewBindings.findChildViewById(rootView, id);
      if (alphaValue == null) {
        break missingId;
      }

      id = R.id.beta_cps;
      TextView betaCps = ViewBindings.findChildViewById(rootView, id);
      if (betaCps == null) {
        break missingId;
      }

      id = R.id.beta_limit;
      TextView betaLimit = ViewBindings.findChildViewById(rootView, id);
      if (betaLimit == null) {
        break missingId;
      }

      id = R.id.beta_value;
      TextView betaValue = ViewBindings.findChildViewById(rootView, id);
      if (betaValue == null) {
        break missingId;
      }

      id = R.id.contMeasuringTarget;
      TextView contMeasuringTarget = ViewBindings.findChildViewById(rootView, id);
      if (contMeasuringTarget == null) {
        break missingId;
      }

      id = R.id.headerDivider;
      // Because the target type is View, this lookup fails only when no view has the id, never
      // because of its class.
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.measurementCard;
      CardView measurementCard = ViewBindings.findChildViewById(rootView, id);
      if (measurementCard == null) {
        break missingId;
      }

      id = R.id.measurement_progress_bar;
      ProgressBar measurementProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (measurementProgressBar == null) {
        break missingId;
      }

      id = R.id.measurement_progress_container;
      LinearLayout measurementProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (measurementProgressContainer == null) {
        break missingId;
      }

      id = R.id.measurement_progress_text;
      TextView measurementProgressText = ViewBindings.findChildViewById(rootView, id);
      if (measurementProgressText == null) {
        break missingId;
      }

      // The thirteen views reach the constructor in the same order as its parameters; a root that
      // is not a ConstraintLayout makes the cast throw ClassCastException.
      return new FragmentMeasurementBinding((ConstraintLayout) rootView, MeasureButton, alphaCps,
          alphaLimit, alphaValue, betaCps, betaLimit, betaValue, contMeasuringTarget, headerDivider,
          measurementCard, measurementProgressBar, measurementProgressContainer,
          measurementProgressText);
    }
    // getResourceName turns the saved id into its full package:type/entry name before it is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
