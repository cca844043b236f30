/*
 * Wraps the card_measurement_result layout: a LinearLayout root with two inner LinearLayouts, four
 * TextViews with alpha and beta IDs, a target name TextView and an IconTextView status icon.
 * inflate creates the views, and bind fetches the eight children in a fixed order and passes them
 * with the root to the private constructor. A missing child makes bind throw a
 * NullPointerException naming the first ID not found. A child of the wrong class makes its cast
 * throw ClassCastException.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.joanzapata.iconify.widget.IconTextView;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class CardMeasurementResultBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alphaCps;

  @NonNull
  public final TextView alphaValue;

  @NonNull
  public final TextView betaCps;

  @NonNull
  public final TextView betaValue;

  @NonNull
  public final LinearLayout cardLeft;

  @NonNull
  public final LinearLayout cardRight;

  @NonNull
  public final IconTextView measurementStatusIcon;

  @NonNull
  public final TextView targetName;

  /**
   * Private so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private CardMeasurementResultBinding(@NonNull LinearLayout rootView, @NonNull TextView alphaCps,
      @NonNull TextView alphaValue, @NonNull TextView betaCps, @NonNull TextView betaValue,
      @NonNull LinearLayout cardLeft, @NonNull LinearLayout cardRight,
      @NonNull IconTextView measurementStatusIcon, @NonNull TextView targetName) {
    this.rootView = rootView;
    this.alphaCps = alphaCps;
    this.alphaValue = alphaValue;
    this.betaCps = betaCps;
    this.betaValue = betaValue;
    this.cardLeft = cardLeft;
    this.cardRight = cardRight;
    this.measurementStatusIcon = measurementStatusIcon;
    this.targetName = targetName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardMeasurementResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardMeasurementResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params derive from parent, but attaching is left to the explicit addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.card_measurement_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardMeasurementResultBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    // Lookup order is alpha_cps, alpha_value, beta_cps, beta_value, cardLeft, cardRight,
    // measurement_status_icon, target_name. id always holds the one being searched, so the break
    // reports the earliest missing view.
    missingId: {
      id = R.id.alpha_cps;
      TextView alphaCps = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alphaCps == null) {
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

      id = R.id.beta_value;
      TextView betaValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (betaValue == null) {
        break missingId;
      }

      id = R.id.cardLeft;
      LinearLayout cardLeft = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cardLeft == null) {
        break missingId;
      }

      id = R.id.cardRight;
      LinearLayout cardRight = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cardRight == null) {
        break missingId;
      }

      id = R.id.measurement_status_icon;
      IconTextView measurementStatusIcon = (IconTextView) ViewBindings.findChildViewById(rootView, id);
      if (measurementStatusIcon == null) {
        break missingId;
      }

      id = R.id.target_name;
      TextView targetName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (targetName == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the root cast requires a LinearLayout root.
      return new CardMeasurementResultBinding((LinearLayout) rootView, alphaCps, alphaValue,
          betaCps, betaValue, cardLeft, cardRight, measurementStatusIcon, targetName);
    }
    // For example, a layout that has the first three views but lacks beta_value fails here with a
    // message ending in :id/beta_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
