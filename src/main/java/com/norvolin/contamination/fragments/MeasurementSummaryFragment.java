/*
 * Runs the closing page of a measurement. It turns the shared handler's measurement into result
 * rows, one for a single measurement or one per sub-target for a multi measurement, and shows them
 * in a RecyclerView. It then shows an overall OK or bad status, coloured by whether the threshold
 * was exceeded. The subTargets list is the same object the adapter reads, so it is only changed in
 * place and followed by notifyDataSetChanged. From this page the user can save and close, go to
 * the comment page, retry after a confirmation dialog, or abort through the activity's alert.
 */
package com.norvolin.contamination.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norvolin.contamination.R;
import com.norvolin.contamination.activities.MeasurementActivity;
import com.norvolin.contamination.adapters.MeasurementResultAdapter;
import com.norvolin.contamination.application.ContaminationRequestBuilder;
import com.norvolin.contamination.application.handlers.ContaminationMeasurementHandler;
import com.norvolin.contamination.databinding.FragmentMeasurementSummaryBinding;
import com.norvolin.contamination.fragments.abstracts.AbstractPageFragment;
import com.norvolin.contamination.models.ContaminationMeasurement;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;
import com.norvolin.contamination.models.MeasurementResultView;
import com.norvolin.contamination.views.ContaminationDialog;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MeasurementSummaryFragment extends AbstractPageFragment {

    /**
     * The adapter is given this exact list in init. Replacing the list object instead of changing
     * it would leave the adapter showing the old rows.
     */
    private List<MeasurementResultView> subTargets = new ArrayList<>();

    private MeasurementResultAdapter adapter;
    private FragmentMeasurementSummaryBinding binding;

    private MeasurementActivity activity;
    private ContaminationMeasurementHandler measurementHandler;
    private ContaminationRequestBuilder requestBuilder;

    public MeasurementSummaryFragment(){
        this.layout = R.layout.fragment_measurement_summary;
    }

    @Override
    public void init() {
        this.binding.multiTargetStatus.setHasFixedSize(true);
        this.binding.multiTargetStatus.setLayoutManager(new LinearLayoutManager(activity));

        // init needs the binding from onCreateView and the activity from onCreate before it runs.
        adapter = new MeasurementResultAdapter(activity, subTargets);

        this.binding.multiTargetStatus.setAdapter(adapter);
        this.binding.ContinueMeasureCompleteButton.setOnClickListener(view -> onContinueToBrowseClicked());
        this.binding.CommentMeasurement.setOnClickListener(view -> onCommentMeasurementClicked());
        this.binding.RetryMeasureCompleteButton.setOnClickListener(view -> onRetryMeasureClicked());
        this.binding.AbortMeasureCompleteButton.setOnClickListener(view -> onAbortMeasureClicked());

        // The rows are built before the status line. Both read the current state of the handler.
        listSubTargetResults();
        overallResultStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = (MeasurementActivity) getActivity();
        measurementHandler = ContaminationMeasurementHandler.getInstance();
        // The request builder gets the application context, not the activity itself.
        requestBuilder = ContaminationRequestBuilder.getInstance(activity.getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        this.binding = FragmentMeasurementSummaryBinding.inflate(layoutInflater, viewGroup, false);

        activity = (MeasurementActivity) getActivity();

        // The target name is set each time the view is created, so it matches the application's
        // current target at that moment.
        if (!app.hasCurrentTarget()){
            binding.completedTargetName.setText(R.string.fragment_contamination_complete_target_not_selected);
        } else {
            binding.completedTargetName.setText(app.getLocaleTargetName());
        }

        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void listSubTargetResults(){
        // A measurement of neither class produces no rows, but overallResultStatus still shows a
        // status.
        if (measurementHandler.getMeasurement() instanceof ContaminationMeasurementSingle){
            setSingleMeasurementResult();
        } else if (measurementHandler.getMeasurement() instanceof ContaminationMeasurementMulti){
            setMultiMeasurementResult();
        }
    }

    private void overallResultStatus(){
        this.binding.contCompleteResultSummaryStatus.setVisibility(View.VISIBLE);
        // One overall flag from the handler picks both the message and its colour.
        if (measurementHandler.isThresholdExceeded()){
            this.binding.contCompleteResultSummaryStatus.setText(R.string.fragment_contamination_complete_result_bad);
            this.binding.contCompleteResultSummaryStatus.setTextColor(ContextCompat.getColor(requireActivity(), R.color.norvolin_common_error));
        } else {
            this.binding.contCompleteResultSummaryStatus.setText(R.string.fragment_contamination_complete_result_ok);
            this.binding.contCompleteResultSummaryStatus.setTextColor(ContextCompat.getColor(requireActivity(), R.color.norvolin_common_ok));
            }
    }

    private void setSingleMeasurementResult(){
        MeasurementResultView view;
        Context context = this.getContext();
        // If the fragment is not attached to a context, this throws at once instead of failing
        // later inside the view.
        Objects.requireNonNull(context);
        ContaminationMeasurementSingle measurement = (ContaminationMeasurementSingle) measurementHandler.getMeasurement();
        view = new MeasurementResultView(context, measurement);
        // A single measurement has only one row, so that row takes the overall threshold flag.
        view.setThresholdExceeded(measurementHandler.isThresholdExceeded());
        subTargets.add(view);
        adapter.notifyDataSetChanged();

    }

    private void setMultiMeasurementResult(){
        MeasurementResultView view;
        ContaminationMeasurementMulti measurement = (ContaminationMeasurementMulti) measurementHandler.getMeasurement();
        List<String> subTargetNames = measurementHandler.getMeasurementSummary().getSubTargetNames();
        List<Boolean> subTargetResultValues = measurementHandler.getMeasurementSummary().getSubTargetResultValues();
        // Rows follow the entry order; the values are stored by slot key, which may have gaps.
        List<Integer> slots = new ArrayList<>(measurementHandler.getIndexMap().keySet());
        // The number of result values sets the row count. The name list and the index-map keys
        // must have at least that many entries. For example, with keys iterated as 0, 2, 5, the
        // row at i = 1 shows the name at position 1 and the values stored under slot 2.
        for (int i = 0; i < subTargetResultValues.size(); i++){
            int slot = slots.get(i);
            view = new MeasurementResultView();
            // a false result value means the sub-target exceeded its threshold
            view.setThresholdExceeded(!subTargetResultValues.get(i));
            view.setName(subTargetNames.get(i));
            // All four values use the same measurement_format string and are read by slot, not by
            // row position.
            view.setAlpha(String.format(getString(R.string.measurement_format), measurement.getAlphaValue(slot)));
            view.setBeta(String.format(getString(R.string.measurement_format), measurement.getBetaValue(slot)));
            view.setAlphaCps(String.format(getString(R.string.measurement_format), measurement.getAlphaCPM(slot)));
            view.setBetaCps(String.format(getString(R.string.measurement_format), measurement.getBetaCPM(slot)));
            subTargets.add(view);
        }
        // The adapter is notified once, after every row has been added.
        adapter.notifyDataSetChanged();

    }

    /**
     * The comment page is the activity's next page after this summary.
     */
    public void onCommentMeasurementClicked() { activity.nextPage();}

    /**
     * Timestamp must be set before saving so it is part of the stored measurement; the activity is
     * closed only when the save succeeds.
     */
    public void onContinueToBrowseClicked() {
        measurementHandler.setTimeStamp(app.getTimeStamp());
        // If the save fails, the activity stays open, and the user can press again. The timestamp
        // is then set again before the next attempt.
        if (!saveMeasurement(measurementHandler.getMeasurement())) {
            return;
        }
        // RESULT_OK is set only after a successful save and before finish, so the calling screen
        // sees the success.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * A save that throws IllegalStateException is logged and told to the user; false then.
     */
    private boolean saveMeasurement(ContaminationMeasurement measurement){
        try{
            // Only IllegalStateException is caught here. Any other exception from the builder
            // propagates to the click handler.
            requestBuilder.saveMeasurement(measurement);
            return true;
        } catch (IllegalStateException e){
            Logger.log(e.getMessage());
            // The user sees a toast, and the detailed message goes only to the log.
            activity.showToast(getString(R.string.measurement_save_failed));
            return false;
        }
    }

    public void onRetryMeasureClicked(){
        final ContaminationDialog dialog = new ContaminationDialog(
                getActivity(),R.string.fragment_contamination_complete_dialog_retry_title, R.string.fragment_contamination_complete_dialog_retry_message);

        dialog.showDialog(new ContaminationDialog.DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // The rows are cleared and the adapter notified before the handler resets the
                // measurement. This way the emptied list is shown before the flow returns to its
                // first page.
                subTargets.clear();
                adapter.notifyDataSetChanged();
                measurementHandler.retryMeasurement();
                activity.toFirstPage();
            }
        });
    }

    public void onAbortMeasureClicked(){
        // Abort uses the same activity alert as the quit button on the start page.
        activity.showAlert();
    }
}
