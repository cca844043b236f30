/*
 * Shows the outcome of the measurement just taken for the current target and lets the user
 * continue, abort, or advance to the next entry. init() wires the three buttons, sets up the
 * next-entry area from the handler, then reads the stored averages with the target type's limits
 * and cycle and displays them, in red with " !" at or above the limit. While reading, it records
 * in ContaminationMeasurementHandler whether either limit was reached. For a multi target it also
 * records a per-entry list of alpha and beta pass flags. Continue and abort are passed to the
 * activity, and retry advances the handler's entry and returns to the previous page.
 */
package com.norvolin.contamination.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.contamination.R;
import com.norvolin.contamination.activities.MeasurementActivity;
import com.norvolin.contamination.application.handlers.ContaminationMeasurementHandler;
import com.norvolin.contamination.core.helpers.response.ResponseHelper;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.databinding.FragmentMeasurementResultBinding;
import com.norvolin.contamination.fragments.abstracts.AbstractPageFragment;
import com.norvolin.contamination.models.ContaminationMeasurement;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;
import com.norvolin.contamination.models.ContaminationTargetType;
import com.norvolin.contamination.models.Units;

import java.util.ArrayList;
import java.util.Map;

public class MeasurementResultFragment extends AbstractPageFragment {
    private FragmentMeasurementResultBinding binding;

    private ContaminationMeasurementHandler measurementHandler;
    private MeasurementActivity activity;
    private ResponseHelper responseHelper;

    /**
     * Values and limits start at -1.0 and are overwritten only for single or multi measurements.
     * With both values and limits still at -1.0, the threshold check reports exceeded.
     */
    private double alphaValue;
    private double betaValue;
    private double alphaLimit;
    private double betaLimit;

    private double alphaCPM;
    private double betaCPM;
    /**
     * Milliseconds, from the target type's cycle times Units.ONE_SECOND_MILLIS; it is only used to
     * show the averaging time.
     */
    private int measurementCycle;



    public MeasurementResultFragment() {
        super();
        alphaValue = -1.0;
        betaValue = -1.0;
        alphaLimit = -1.0;
        betaLimit = -1.0;

        alphaCPM = -1.0;
        betaCPM = -1.0;
        measurementCycle = 0;
        layout = R.layout.fragment_measurement_result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMeasurementResultBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MeasurementActivity; nextPage, showAlert and
        // previousPage are called on it.
        activity = (MeasurementActivity) this.getActivity();
        responseHelper = ResponseHelperFactory.getResponseHelper(activity);
        measurementHandler = ContaminationMeasurementHandler.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void init() {
        // Listeners are attached in init, so they are set again each time the page is initialised.
        binding.ContinueMeasureResultButton.setOnClickListener(v -> onContinueMeasureClicked());
        binding.AbortMeasureResultButton.setOnClickListener(v -> onAbortMeasureClicked());
        binding.RetryMeasureResultButton.setOnClickListener(v -> onRetryMeasureClicked());

        setUIForNextTarget();
        setUIFromMeasurement();
    }

    public void onContinueMeasureClicked() {
        activity.nextPage();
    }

    public void onAbortMeasureClicked() {
        activity.showAlert();
    }

    public void onRetryMeasureClicked() {
        // The handler moves to the next entry before the page goes back, so its entry has already
        // advanced when the measurement page is shown again.
        measurementHandler.nextEntryIndex();
        activity.previousPage();
    }

    private void setUIFromMeasurement() {
        if (app.hasCurrentTarget()) {
            // Values and limits must be read first, because the title, limit labels and results
            // are all formatted from the fields this call fills.
            getMeasurementValuesAndLimits();

            setMainTitle();
            setLimitsTitle();
            setMeasurementResults();
        } else {
            binding.contResultTargetId.setText(R.string.fragment_contamination_complete_target_not_selected);
        }
    }

    private void getMeasurementValuesAndLimits() {
        Map<String, ContaminationTargetType> target_types = responseHelper.getMap("targetType", ContaminationTargetType.class);

        ContaminationMeasurement measurement = measurementHandler.getMeasurement();

        // The measurement type decides the cast of the current target. A single measurement needs
        // a ContaminationTargetSimple and a multi one a ContaminationTargetMulti, or the cast
        // throws. Type ids are looked up as strings.
        if (measurement instanceof ContaminationMeasurementSingle) {
            ContaminationTargetSimple target = (ContaminationTargetSimple) app.getCurrentTarget();
            int target_type_id = target.getTargetTypeId();
            ContaminationTargetType target_type = target_types.get(String.valueOf(target_type_id));
            ContaminationMeasurementSingle singleMeasurement = (ContaminationMeasurementSingle) measurement;
            alphaValue = singleMeasurement.getAlphaValue();
            betaValue = singleMeasurement.getBetaValue();
            alphaCPM = singleMeasurement.getAlphaCPM();
            betaCPM = singleMeasurement.getBetaCPM();
            alphaLimit = target_type.getAlphaLimit().floatValue();
            betaLimit = target_type.getBetaLimit().floatValue();
            measurementCycle = target_type.getMeasCycle() * Units.ONE_SECOND_MILLIS;
        } else if (measurement instanceof ContaminationMeasurementMulti) {
            ContaminationTargetMulti target = (ContaminationTargetMulti) app.getCurrentTarget();
            int current_index = measurementHandler.getCurrentIndex();
            // Per-entry pass flags in fixed order, alpha first and then beta, each true when the
            // value is strictly below its limit. Alpha 0.8 and beta 1.2 against limits of 1.0 give
            // [true, false]. They are stored under the name getNameFin returns for the current
            // index.
            ArrayList<Boolean> results = new ArrayList<>();
            int target_type_id = target.getTargetType( current_index);
            ContaminationTargetType target_type = target_types.get(String.valueOf(target_type_id));
            ContaminationMeasurementMulti multiMeasurement = (ContaminationMeasurementMulti) measurement;
            alphaValue = multiMeasurement.getAlphaValue( current_index).floatValue();
            alphaCPM = multiMeasurement.getAlphaCPM( current_index).floatValue();
            betaValue = multiMeasurement.getBetaValue( current_index).floatValue();
            betaCPM = multiMeasurement.getBetaCPM( current_index).floatValue();
            alphaLimit = target_type.getAlphaLimit().floatValue();
            betaLimit = target_type.getBetaLimit().floatValue();
            measurementCycle = target_type.getMeasCycle() * Units.ONE_SECOND_MILLIS;
            results.add(alphaValue < alphaLimit);
            results.add(betaValue < betaLimit);
            String subTargetId = target.getNameFin(current_index);
            measurementHandler.setSubTargetResults( subTargetId, results);
        }
        // Negated less-than comparisons mean a value equal to its limit, or a NaN value, counts as
        // exceeded; with 0.8 and 1.2 against 1.0 the flag is true. Single measurements set this
        // flag too, but get no per-entry list.
        measurementHandler.setThresholdExceeded(!(alphaValue < alphaLimit) || !(betaValue < betaLimit));
    }

    private void setLimitsTitle() {
        binding.alphaLimit.setText(String.format(getString(R.string.limit_format), alphaLimit));
        binding.betaLimit.setText(String.format(getString(R.string.limit_format), betaLimit));
    }

    private void setMainTitle() {
        String target_name = app.getLocaleTargetName();

        String subTargetId = measurementHandler.getCurrentValue();
        int entry_count = measurementHandler.getEntryCount();
        int index = measurementHandler.getIndex();

        // Same title rule as the measuring page: "2 / 3 - B" for entry 2 of 3, otherwise the
        // localized target name.
        if (entry_count > 1) {
            subTargetId = String.format("%d / %d - %s", index, entry_count, subTargetId);
        } else {
            subTargetId = target_name;
        }
        binding.contResultTargetId.setText(subTargetId);
    }

    private void setMeasurementResults() {
        // Pass means strictly below the limit; otherwise the text gets " !" and turns red.
        boolean alphaOk = alphaValue < alphaLimit;
        boolean betaOk = betaValue < betaLimit;

        // The averaging time is shown in whole seconds: measurementCycle divided by
        // Units.ONE_SECOND_MILLIS with integer division.
        binding.measurementTimeInfoText.setText(String.format(getString(R.string.fragment_contamination_result_n_second_average), measurementCycle / Units.ONE_SECOND_MILLIS));

        String alphaText = String.format(getString(R.string.measurement_format), alphaValue);
        String betaText = String.format(getString(R.string.measurement_format), betaValue);

        if (alphaOk) {
            binding.alphaValue.setTextColor(Color.BLACK);
        } else {
            alphaText += " !";
            binding.alphaValue.setTextColor(Color.RED);
        }
        if (betaOk) {
            binding.betaValue.setTextColor(Color.BLACK);
        } else {
            betaText += " !";
            binding.betaValue.setTextColor(Color.RED);
        }
        binding.alphaValue.setText(alphaText);
        // The CPM fields hold what the measuring page stored from its cps averages, shown
        // truncated to an int.
        binding.alphaCps.setText(String.valueOf((int) alphaCPM));
        binding.betaValue.setText(betaText);
        binding.betaCps.setText(String.valueOf((int) betaCPM));
    }

    private void setUIForNextTarget() {
        // With another entry left, the retry button and the next entry's name are shown, and the
        // continue button keeps its layout visibility. On the last entry, the next-name area and
        // retry are hidden and continue is made visible.
        if (measurementHandler.hasNextEntryIndex()) {
            binding.RetryMeasureResultButton.setVisibility(View.VISIBLE);

            // The next entry's list position: index counts entries from 1, so it is the position
            // after the current one (currentIndex is a slot key, with gaps possible).
            int nextIndex = measurementHandler.getIndex();
            String nextSubTargetTitle = measurementHandler.getSubTargetName( nextIndex);
            binding.contResultNextTargetName.setText(nextSubTargetTitle);
        } else {
            binding.contResultNextTargetName.setVisibility(View.GONE);
            binding.RetryMeasureResultButton.setVisibility(View.GONE);
            binding.ContinueMeasureResultButton.setVisibility(View.VISIBLE);
            binding.contResultNextTargetNameTitle.setVisibility(View.GONE);
        }
    }
}
