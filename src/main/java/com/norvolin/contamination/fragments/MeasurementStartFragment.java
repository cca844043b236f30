/*
 * Runs the first page of a measurement flow. On creation it puts a new measurement for the
 * application's current target into the shared handler singleton, picking the single or multi
 * measurement type by the target's class and a Finnish or English index map by the app language.
 * On start it shows the target's local name and, for multi targets, lists the sub-target names.
 * The start button advances the handler's entry index and then moves the hosting
 * MeasurementActivity to its next page. onStart depends on currentTarget and the handler state
 * that onCreate sets up.
 */
package com.norvolin.contamination.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvolin.contamination.R;
import com.norvolin.contamination.activities.MeasurementActivity;
import com.norvolin.contamination.application.handlers.ContaminationMeasurementHandler;
import com.norvolin.contamination.databinding.FragmentMeasurementStartBinding;
import com.norvolin.contamination.fragments.abstracts.AbstractPageFragment;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;
import com.norvolin.contamination.models.ContaminationTarget;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;

import java.util.List;

public class MeasurementStartFragment extends AbstractPageFragment{

    private MeasurementActivity activity;
    private ContaminationMeasurementHandler measurementHandler;
    private FragmentMeasurementStartBinding binding;
    private ContaminationTarget currentTarget;

    public MeasurementStartFragment() {
        this.layout = R.layout.fragment_measurement_start;
    }

    @Override
    public void init() {

    }

    private void initMeasurementMulti() {
        // The cast holds because onCreate calls this only after an instanceof check. For a
        // language other than "fi" or "en", no index map is set here.
        measurementHandler.setMeasurement(new ContaminationMeasurementMulti(app.getCurrentUser(), (ContaminationTargetMulti) currentTarget));
        if (app.getLang().equals("fi")) {
            measurementHandler.setIndexMap(((ContaminationTargetMulti) currentTarget).getTargetTypeMapFI());
        } else if (app.getLang().equals("en")) {
            measurementHandler.setIndexMap(((ContaminationTargetMulti) currentTarget).getTargetTypeMapEN());
        }
    }

    private void initMeasurementSimple(){
        measurementHandler.setMeasurement(new ContaminationMeasurementSingle(app.getCurrentUser(), (ContaminationTargetSimple) currentTarget));
        if (app.getLang().equals("fi")) {
            measurementHandler.setIndexMap(((ContaminationTargetSimple) currentTarget).getTargetTypeMapSimpleFI());
        } else if (app.getLang().equals("en")) {
            measurementHandler.setIndexMap(((ContaminationTargetSimple) currentTarget).getTargetTypeMapSimpleEN());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        measurementHandler = ContaminationMeasurementHandler.getInstance();
        // The fragment must be hosted by a MeasurementActivity, or this cast throws
        // ClassCastException.
        activity = (MeasurementActivity) getActivity();
        currentTarget = app.getCurrentTarget();
        // A target of neither class, including null, leaves the handler without a new measurement.
        if (currentTarget instanceof ContaminationTargetSimple){
            initMeasurementSimple();
        } else if (currentTarget instanceof ContaminationTargetMulti){
            initMeasurementMulti();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        binding = FragmentMeasurementStartBinding.inflate(layoutInflater, viewGroup, false);
        this.binding.StartMeasureButton.setOnClickListener(view -> onStartMeasureClicked());
        this.binding.QuitMeasureButton.setOnClickListener(view -> onQuitMeasureClicked());
        return this.binding.getRoot();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding belongs to the destroyed view, so it is dropped here. Any binding access
        // before the next onCreateView would throw a NullPointerException.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the page becomes visible again, and it uses the binding that
        // onCreateView created.
        if (!app.hasCurrentTarget()){
            binding.contStartTargetId.setText(R.string.fragment_contamination_complete_target_not_selected);
        } else {
            if (currentTarget instanceof ContaminationTargetMulti){
                listSubTargets();
            }
            binding.contStartTargetId.setText(app.getLocaleTargetName());
        }
    }

    private boolean isSubTargetNamesViewEmpty(){
        return binding.contStartSubTargetNames.getText().length() == 0;
    }

    private void listSubTargets(){
        // The TextView keeps its text while the view lives, and onStart can run repeatedly.
        // Without this check, two starts would append the whole name list twice.
        if(isSubTargetNamesViewEmpty()) {
            List<String> names = measurementHandler.getSubTargetNameList();

            for(int i=0; i<names.size(); i++){
                // Each name gets its own line. A newline also follows the last name.
                binding.contStartSubTargetNames.append(names.get(i)+'\n');
            }
        }
    }

    private void onStartMeasureClicked() {
        // The entry index is advanced before the page change, so the next page reads the updated
        // index.
        measurementHandler.nextEntryIndex();
        activity.nextPage();
    }

    private void onQuitMeasureClicked() {
        activity.showAlert();
    }
}
