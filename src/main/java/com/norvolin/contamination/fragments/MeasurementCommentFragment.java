/*
 * Lets the user attach a comment to the current measurement and save it. onCreate picks up the
 * hosting MeasurementActivity and the shared handler and request builder, and onCreateView
 * inflates the binding. init wires the send button and either offers the default comments in a
 * dialog or focuses the comment box. Sending stamps the time and comment onto the handler, saves
 * its measurement, and on success finishes the activity with RESULT_OK. binding is only valid
 * between onCreateView and onDestroyView.
 */
package com.norvolin.contamination.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.norvolin.contamination.R;
import com.norvolin.contamination.activities.MeasurementActivity;
import com.norvolin.contamination.application.ContaminationRequestBuilder;
import com.norvolin.contamination.application.handlers.ContaminationMeasurementHandler;
import com.norvolin.contamination.databinding.FragmentMeasurementCommentBinding;
import com.norvolin.contamination.fragments.abstracts.AbstractPageFragment;
import com.norvolin.contamination.models.ContaminationMeasurement;

import logging.Logger;

public class MeasurementCommentFragment extends AbstractPageFragment {


    /**
     * Set by casting getActivity in onCreate, so the fragment must be hosted by a
     * MeasurementActivity.
     */
    private MeasurementActivity activity;
    private Context context;
    private FragmentMeasurementCommentBinding binding;
    private ContaminationMeasurementHandler measurementHandler;
    private ContaminationRequestBuilder requestBuilder;

    public MeasurementCommentFragment() {
        this.layout = R.layout.fragment_measurement_comment;
    }

    private void requestFocusForCommentTextView() {
        binding.commentEditBox.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.showSoftInput(binding.commentEditBox, InputMethodManager.SHOW_IMPLICIT);
        } catch (NullPointerException e) {
            // The keyboard may fail to open; the comment box stays focused.
        }
    }

    private void showDefaultCommentDialog(final String[] defaultComments) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.add_default_comment_title))
        .setItems(defaultComments, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Picking an entry replaces any text already in the box; the cursor is then
                    // moved to its end so typing continues the comment.
                    binding.commentEditBox.setText(defaultComments[which]);
                    binding.commentEditBox.setSelection(binding.commentEditBox.getText().length());
                    requestFocusForCommentTextView();
                }
            })
            .setNegativeButton(getString(R.string.skip_comment), new DialogInterface.OnClickListener() {
                // Skipping only closes the dialog; the box keeps its text and is not focused.
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only IllegalStateException is caught and turned into a toast and false; any other exception
     * from the save propagates to the caller.
     */
    private boolean saveMeasurement(ContaminationMeasurement contaminationMeasurement) {
        try {
            requestBuilder.saveMeasurement(contaminationMeasurement);
            return true;
        } catch (IllegalStateException e) {
            Logger.error(e.getMessage());
            activity.showToast(getString(R.string.measurement_save_failed));
            return false;
        }
    }

    @Override
    public void init() {
        binding.sendCommentButton.setOnClickListener(view -> {
            onSendButtonClick();
        });
        // Focus is requested directly only when no dialog is shown; with the dialog, it follows
        // the choice of a default comment.
        if (app.hasDefaultComments()) {
            showDefaultCommentDialog(app.getDefaultCommentsAsStringArray());
        } else {
            requestFocusForCommentTextView();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MeasurementActivity) getActivity();
        measurementHandler = ContaminationMeasurementHandler.getInstance();
        requestBuilder = ContaminationRequestBuilder.getInstance(activity.getApplicationContext());
        context = this.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMeasurementCommentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding frees the view tree; any later call that touches binding, such as
        // onSendButtonClick, would throw NullPointerException.
        binding = null;
    }

    public void onSendButtonClick() {
        // Timestamp and comment go into the handler before getMeasurement is read, so they are in
        // place for the save.
        measurementHandler.setTimeStamp(app.getTimeStamp());
        measurementHandler.setComment(binding.commentEditBox.getText().toString());
        // A failed save keeps the page open, so the measurement is not reported as saved.
        if (!this.saveMeasurement(this.measurementHandler.getMeasurement())) {
            return;
        }
        // RESULT_OK tells whoever started this activity for a result that the save succeeded.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
