/*
 * Runs one timed probe measurement for the current target as a page of MeasurementActivity. init()
 * loads the alpha and beta limits and the cycle length for the target type, then registers the
 * fragment as the probe's data listener. The button only arms a flag, and the next reading starts
 * a CountDownTimer for the cycle. Every reading while registered goes into an AverageCalculator
 * and is shown live, in red with " !" at or over its limit. When the timer finishes, the averages
 * and the last reported probe status and type go into the handler's measurement, the listener is
 * unregistered and the activity moves to the next page.
 */
package com.norvolin.contamination.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.contamination.R;
import com.norvolin.contamination.activities.MeasurementActivity;
import com.norvolin.contamination.application.handlers.ContaminationMeasurementHandler;
import com.norvolin.contamination.core.devices.ProbeManager;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.core.helpers.response.ResponseHelper;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.core.views.ToastMaker;
import com.norvolin.contamination.databinding.FragmentMeasurementBinding;
import com.norvolin.contamination.fragments.abstracts.AbstractPageFragment;
import com.norvolin.contamination.models.ContaminationMeasurement;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;
import com.norvolin.contamination.models.ContaminationTargetType;
import com.norvolin.contamination.models.Units;

import logging.Logger;

import java.util.Map;

public class MeasurementFragment extends AbstractPageFragment implements ProbeManager.DataListener {
    private FragmentMeasurementBinding binding;

    private Context context;
    private MeasurementActivity activity;

    private ToastMaker toastMaker;
    private ContaminationMeasurementHandler measurementHandler;

    /**
     * Limits come from the target type in setMeasurementParams. They stay 0.0 when no target type
     * id is found, and then every reading at or above zero is flagged.
     */
    private double alphaLimit;
    private double betaLimit;
    /**
     * Cycle length in milliseconds: the target type's cycle times Units.ONE_SECOND_MILLIS. It is
     * also the timer duration and the progress bar maximum.
     */
    private int measurementCycle;

    /**
     * Created with 0 in setMeasurementParams so readings before the button press have a calculator
     * to go into. It is replaced in measure(), so the stored averages cover only the timed cycle.
     */
    private AverageCalculator averageCalculator;
    private CountDownTimer timer;
    /**
     * Set by the button and cleared by the first reading after it, so the timer starts from that
     * reading rather than from the click.
     */
    private Boolean startMeasurement;
    /**
     * Last status and type reported by the probe callbacks. Both are 0 if none arrived, and they
     * are copied into the measurement when it completes.
     */
    private int probeStatus;
    private int probeType;

    public MeasurementFragment() {
        super();
        alphaLimit = 0.0;
        betaLimit = 0.0;
        measurementCycle = 0;
        averageCalculator = null;
        startMeasurement = false;
        layout = R.layout.fragment_measurement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMeasurementBinding.inflate(inflater, container, false);
        // The click handler only hides the button and arms startMeasurement; nothing is timed
        // until the probe sends its next reading.
        binding.MeasureButton.setOnClickListener(v -> onMeasureButtonClicked());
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
        // The cast requires the host to be a MeasurementActivity and throws ClassCastException
        // otherwise; nextPage() is called on it when the cycle ends.
        activity = (MeasurementActivity) this.getActivity();
        measurementHandler = ContaminationMeasurementHandler.getInstance();
        toastMaker = new ToastMaker(getActivity());
        context = this.getContext();
    }

    @Override
    public void onDestroy() {
        // Cancelling a running cycle keeps onFinish from storing averages, unregistering the
        // listener and changing page after the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void measure() {
        // Fall back to a 5 second cycle when the configured one is shorter than a second
        if (measurementCycle < Units.ONE_SECOND_MILLIS) {
            measurementCycle = Units.DEFAULT_MEASUREMENT_CYCLE_MILLIS;
        }
        // A fresh calculator per cycle means readings taken before the start are not part of the
        // averages.
        averageCalculator = new AverageCalculator( measurementCycle);
        binding.measurementProgressContainer.setVisibility(View.VISIBLE);
        binding.measurementProgressBar.setMax(measurementCycle);
        binding.measurementProgressBar.setProgress(0);
        // The seconds shown use integer division of the cycle by Units.ONE_SECOND_MILLIS.
        binding.measurementProgressText.setText(String.format(getString(R.string.measurement_in_progress), measurementCycle / Units.ONE_SECOND_MILLIS));
        // Ticks every 200 ms for measurementCycle milliseconds; the bar follows elapsed time, not
        // the number of readings received.
        timer = new CountDownTimer(measurementCycle, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                int progressValue = binding.measurementProgressBar.getMax();
                // Elapsed time is the bar maximum minus the time left. With a 10000 ms cycle and
                // 7400 ms left, the bar shows 2600. When the time left is not below the maximum,
                // the value stays at the maximum.
                if (millisUntilFinished < binding.measurementProgressBar.getMax()) {
                    progressValue = binding.measurementProgressBar.getMax() - (int) millisUntilFinished;
                }
                binding.measurementProgressBar.setProgress(progressValue);
            }
            @Override
            public void onFinish() {
                // Averages are stored before the listener is unregistered and before the page
                // changes, so the measurement in the handler is complete when the next page reads
                // it.
                binding.measurementProgressBar.setProgress(binding.measurementProgressBar.getMax());
                binding.measurementProgressContainer.setVisibility(View.GONE);
                onProbeMeasurementCompleted();
                ProbeManagerFactory.getManager(context).unRegisterDataListener();
                activity.nextPage();
            }
        }.start();
    }

    private void setMeasurementParams() {
        ResponseHelper responseHelper = ResponseHelperFactory.getResponseHelper(activity);
        Map<String, ContaminationTargetType> target_types = responseHelper.getMap("targetType", ContaminationTargetType.class);
        Integer target_type_id = null;
        // A simple target has one type, and a multi target has one per entry, chosen by the
        // handler's current index. Any other target leaves the id null, and the previous limits
        // and cycle stay in place.
        if (app.getCurrentTarget() instanceof ContaminationTargetSimple) {
            target_type_id = ((ContaminationTargetSimple) app.getCurrentTarget()).getTargetTypeId();
        } else if (app.getCurrentTarget() instanceof ContaminationTargetMulti) {
            int index = measurementHandler.getCurrentIndex();
            target_type_id = ((ContaminationTargetMulti) app.getCurrentTarget()).getTargetType( index);
        }

        if (target_type_id != null) {
            // Target types are keyed by their id as a string, so the numeric id goes through
            // String.valueOf before the lookup.
            ContaminationTargetType target_type = target_types.get(String.valueOf(target_type_id));
            // Limits pass through float, so they carry float precision even though the fields are
            // double.
            alphaLimit = target_type.getAlphaLimit().floatValue();
            betaLimit = target_type.getBetaLimit().floatValue();
            // A type cycle of 10 gives 10 * Units.ONE_SECOND_MILLIS milliseconds. A result under
            // one second is replaced in measure().
            measurementCycle = target_type.getMeasCycle() * Units.ONE_SECOND_MILLIS;
        }
        binding.alphaLimit.setText(String.format(getString(R.string.limit_format), alphaLimit));
        binding.betaLimit.setText(String.format(getString(R.string.limit_format), betaLimit));
        averageCalculator = new AverageCalculator( 0);
    }

    @Override
    public void init() {
        setTitle();
        // setMeasurementParams must run before registerDataListener because it creates the
        // calculator that every incoming reading is fed into.
        setMeasurementParams();
        binding.MeasureButton.setVisibility(View.VISIBLE);

        ProbeManagerFactory.getManager(getContext()).registerDataListener(this);
    }

    public void onMeasureButtonClicked() {
        binding.MeasureButton.setVisibility(View.INVISIBLE);
        startMeasurement = true;
    }

    private void setTitle() {
        if (app.hasCurrentTarget()) {
            String target_name = app.getLocaleTargetName();

            String subTargetId = measurementHandler.getCurrentValue();
            int entry_count = measurementHandler.getEntryCount();
            int index = measurementHandler.getIndex();

            // With more than one entry the title is "index / count - value", so entry 2 of 3 with
            // value B gives "2 / 3 - B". With a single entry it is the target's localized name.
            if (entry_count > 1) {
                subTargetId = String.format("%d / %d - %s", index, entry_count, subTargetId);
            } else {
                subTargetId = target_name;
            }
            binding.contMeasuringTarget.setText(subTargetId);
        } else {
            binding.contMeasuringTarget.setText(R.string.fragment_contamination_complete_target_not_selected);
        }
    }

    private void updateMeasuringValueCSP(double alfa, double beta, double alfa_cps, double beta_cps) {
        // Readings can arrive while the fragment is not attached, and getString needs an attached
        // fragment or it throws.
        if (!isAdded())
            return;

        String alfaText = String.format(getString(R.string.measurement_format), alfa);
        String betaText = String.format(getString(R.string.measurement_format), beta);

        // A value equal to the limit is already flagged. The result page uses the same boundary
        // and passes only values strictly below the limit.
        if (alfa >= alphaLimit) {
            alfaText += " !";
            binding.alphaValue.setTextColor(Color.RED);
        } else {
            binding.alphaValue.setTextColor(Color.BLACK);
        }

        if (beta >= betaLimit) {
            betaText += " !";
            binding.betaValue.setTextColor(Color.RED);
        } else {
            binding.betaValue.setTextColor(Color.BLACK);
        }
        binding.alphaValue.setText(alfaText);
        // Counts per second are shown truncated toward zero, so 12.9 shows as 12.
        binding.alphaCps.setText(String.valueOf((int) alfa_cps));
        binding.betaValue.setText(betaText);
        binding.betaCps.setText(String.valueOf((int) beta_cps));
    }

    @Override
    public void onContaminationMeasurementReceived(double alfa, double beta, double alfa_cps, double beta_cps, int status) {
        // The armed flag is consumed by the first reading after the click. measure() runs before
        // this reading is averaged, so the reading that starts the timer is the first one in the
        // new calculator.
        if (startMeasurement) {
            startMeasurement = false;
            measure();
        }
        Logger.debug("onContaminationMeasurementReceived() = alfa: %.1f beta: %.1f alfa_cps: %.1f beta_cps: %.1f status: %d", alfa, beta, alfa_cps, beta_cps, status);
        averageCalculator.onContaminationMeasurementReceived(alfa, beta, alfa_cps, beta_cps);
        updateMeasuringValueCSP(alfa, beta, alfa_cps, beta_cps);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the alpha and beta text to zero in the measurement format until the
        // next reading; colours and cps text keep their previous state.
        String valueText = String.format(getString(R.string.measurement_format), 0.0);
        binding.alphaValue.setText(valueText);
        binding.betaValue.setText(valueText);
    }

    @Override
    public void onTemperatureMeasurementReceived(double celsius) {
        // nothing to do here
    }

    @Override
    public void onBatteryLevelReceived(int level) {
        // nothing to do here
    }

    @Override
    public void onProbeMeasurementCompleted() {
        Logger.debug("onProbeMeasurementCompleted(), Measurement ready");
        // The averages come from the calculator made in measure() and are narrowed to float for
        // the model.
        double averageAlphaBqpcm2 = averageCalculator.getAverageAlphaBqpcm2();
        double averageBetaBqpcm2 = averageCalculator.getAverageBetaBqpcm2();
        double averageAlphaCps = averageCalculator.getAverageAlphaCps();
        double averageBetaCps = averageCalculator.getAverageBetaCps();

        ContaminationMeasurement measurement = measurementHandler.getMeasurement();
        int currentIndex = measurementHandler.getCurrentIndex();

        // A single measurement takes the averages directly, while a multi measurement stores them
        // in the slot for the handler's current index. The cps averages go into the CPM setters
        // unchanged. Both branches attach the last probe status and type.
        if (measurement instanceof ContaminationMeasurementSingle) {
            ContaminationMeasurementSingle singleMeasurement = (ContaminationMeasurementSingle) measurement;
            singleMeasurement.setAlphaValue((float) averageAlphaBqpcm2);
            singleMeasurement.setAlphaCPM((float) averageAlphaCps);
            singleMeasurement.setBetaValue((float) averageBetaBqpcm2);
            singleMeasurement.setBetaCPM((float) averageBetaCps);


                measurement.setProbeState(probeStatus);
                measurement.setProbeCode(probeType);


        }

        if (measurement instanceof ContaminationMeasurementMulti) {
            ContaminationMeasurementMulti multiMeasurement = (ContaminationMeasurementMulti) measurement;
            multiMeasurement.setAlphaValue(currentIndex, (float) averageAlphaBqpcm2);
            multiMeasurement.setAlphaCPM(currentIndex, (float) averageAlphaCps);
            multiMeasurement.setBetaValue(currentIndex, (float) averageBetaBqpcm2);
            multiMeasurement.setBetaCPM(currentIndex, (float) averageBetaCps);

                measurement.setProbeState(probeStatus);
                measurement.setProbeCode(probeType);

        }
    }

    @Override
    public void onProbeChannelChanged(int channel) {
        Logger.debug("onProbeChannelChanged() channel = %d", channel);
    }

    @Override
    public void onProbeStatusChanged(int status) {
        Logger.debug("onProbeStatusChanged() status = %d",status);
        // Kept only to be written into the measurement on completion, together with probeType.
        probeStatus = status;
    }
    @Override
    public void onProbeTypeChanged(int type) {
        Logger.debug("onProbeTypeChanged() type = %d", type);
        probeType = type;
    }

    @Override
    public void onUnsupportedProbe() {
        Logger.error("onUnsupportedProbe()");
    }

    @Override
    public void onETILTDButtonPressed(double v) {

    }
}
