/*
 * Binds the measurement summary layout under a RelativeLayout root. Its views are four
 * IconButtons, four LinearLayout containers, two TextViews and one RecyclerView. An instance comes
 * either from inflate, which builds the layout and passes its root to bind, or from bind on an
 * existing view tree. bind resolves the eleven ids in a fixed order and returns a binding only if
 * each was found; otherwise it throws, naming the first absent id. The binding sets no data or
 * adapter itself; it only keeps the references for the caller.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentMeasurementSummaryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconButton AbortMeasureCompleteButton;

  @NonNull
  public final IconButton CommentMeasurement;

  @NonNull
  public final IconButton ContinueMeasureCompleteButton;

  @NonNull
  public final IconButton RetryMeasureCompleteButton;

  /**
   * The four LinearLayout fields are containers; bind casts each one to LinearLayout, so changing
   * a container's type in the layout also means changing its field type here.
   */
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final TextView completedTargetName;

  @NonNull
  public final TextView contCompleteResultSummaryStatus;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout measurementResultContainer;

  /**
   * Handed over as found; this class sets no adapter on it.
   */
  @NonNull
  public final RecyclerView multiTargetStatus;

  @NonNull
  public final LinearLayout multiTargetStatusContainer;

  /**
   * Private, so instances come only from bind after every argument has been checked against null.
   */
  private FragmentMeasurementSummaryBinding(@NonNull RelativeLayout rootView,
      @NonNull IconButton AbortMeasureCompleteButton, @NonNull IconButton CommentMeasurement,
      @NonNull IconButton ContinueMeasureCompleteButton,
      @NonNull IconButton RetryMeasureCompleteButton, @NonNull LinearLayout buttonContainer,
      @NonNull TextView completedTargetName, @NonNull TextView contCompleteResultSummaryStatus,
      @NonNull LinearLayout headerContainer, @NonNull LinearLayout measurementResultContainer,
      @NonNull RecyclerView multiTargetStatus,
      @NonNull LinearLayout multiTargetStatusContainer) {
    this.rootView = rootView;
    this.AbortMeasureCompleteButton = AbortMeasureCompleteButton;
    this.CommentMeasurement = CommentMeasurement;
    this.ContinueMeasureCompleteButton = ContinueMeasureCompleteButton;
    this.RetryMeasureCompleteButton = RetryMeasureCompleteButton;
    this.buttonContainer = buttonContainer;
    this.completedTargetName = completedTargetName;
    this.contCompleteResultSummaryStatus = contCompleteResultSummaryStatus;
    this.headerContainer = headerContainer;
    this.measurementResultContainer = measurementResultContainer;
    this.multiTargetStatus = multiTargetStatus;
    this.multiTargetStatusContainer = multiTargetStatusContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeasurementSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because parent.addView is then called; with
   * false, parent only shapes the layout params.
   */
  @NonNull
  public static FragmentMeasurementSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_measurement_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Containers and the views inside them are each looked up from rootView directly, so where a
   * view sits inside the layout does not matter as long as its id is somewhere below the root.
   */
  @NonNull
  public static FragmentMeasurementSummaryBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    // id tracks the id being checked, so the error reports the earliest failure: if
    // CommentMeasurement and multiTargetStatus are both absent, the message names
    // CommentMeasurement.
    missingId: {
      id = R.id.AbortMeasureCompleteButton;
      IconButton AbortMeasureCompleteButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (AbortMeasureCompleteButton == null) {
        break missingId;
      }

      id = R.id.CommentMeasurement;
      IconButton CommentMeasurement = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (CommentMeasurement == null) {
        break missingId;
      }

      id = R.id.ContinueMeasureCompleteButton;
      IconButton ContinueMeasureCompleteButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (ContinueMeasureCompleteButton == null) {
        break missingId;
      }

      id = R.id.RetryMeasureCompleteButton;
      IconButton RetryMeasureCompleteButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (RetryMeasureCompleteButton == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.completed_target_name;
      TextView completedTargetName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (completedTargetName == null) {
        break missingId;
      }

      id = R.id.contCompleteResultSummaryStatus;
      TextView contCompleteResultSummaryStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contCompleteResultSummaryStatus == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.measurement_result_container;
      LinearLayout measurementResultContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (measurementResultContainer == null) {
        break missingId;
      }

      id = R.id.multiTargetStatus;
      // A view with this id that is not a RecyclerView throws ClassCastException here rather than
      // the missing-view error.
      RecyclerView multiTargetStatus = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (multiTargetStatus == null) {
        break missingId;
      }

      id = R.id.multi_target_status_container;
      LinearLayout multiTargetStatusContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (multiTargetStatusContainer == null) {
        break missingId;
      }

      return new FragmentMeasurementSummaryBinding((RelativeLayout) rootView,
          AbortMeasureCompleteButton, CommentMeasurement, ContinueMeasureCompleteButton,
          RetryMeasureCompleteButton, buttonContainer, completedTargetName,
          contCompleteResultSummaryStatus, headerContainer, measurementResultContainer,
          multiTargetStatus, multiTargetStatusContainer);
    }
    // The message carries the full resource name from getResourceName, not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
