package com.norvolin.contamination.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.norvolin.contamination.R;
import com.norvolin.contamination.application.handlers.ContaminationMeasurementHandler;
import com.norvolin.contamination.core.activities.AbstractBTConnectionActivity;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.databinding.ViewPagerBinding;
import com.norvolin.contamination.fragments.abstracts.AbstractPageFragment;
import com.norvolin.contamination.views.adapters.page.ContaminationActivityPagerAdapter;

/**
 * The measurement wizard: start, measurement, result, summary and comment pages, moved only by
 * the pages themselves. Each page is initialised whenever it is shown.
 */
public class MeasurementActivity extends AbstractBTConnectionActivity {

    private ViewPagerBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new run must not inherit the previous run's indexes or exceeded flag.
        if (savedInstanceState == null) {
            ContaminationMeasurementHandler.getInstance().reset();
        }
        binding = ViewPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.pager.setAdapter(new ContaminationActivityPagerAdapter(getSupportFragmentManager(), this));
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                initPage(position);
            }
        });
        binding.pager.post(() -> initPage(binding.pager.getCurrentItem()));
    }

    /**
     * Uses the fragment the pager actually shows, which after recreation is the restored one.
     */
    private void initPage(int position) {
        AbstractPageFragment page = (AbstractPageFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        if (page != null && page.getView() != null) {
            page.init();
        }
    }

    public void nextPage() {
        binding.pager.setCurrentItem(binding.pager.getCurrentItem() + 1);
    }

    public void previousPage() {
        binding.pager.setCurrentItem(binding.pager.getCurrentItem() - 1);
    }

    public void toFirstPage() {
        binding.pager.setCurrentItem(0);
    }

    public void showAlert() {
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.measurement_abort_title)
                .setMessage(R.string.measurement_abort_message)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                    ProbeManagerFactory.getManager(this).unRegisterDataListener();
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .setNegativeButton(R.string.base_cancel, null)
                .create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        showAlert();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_measurement, menu);
        menu.findItem(R.id.action_bluetooth).setIcon(bluetoothIcon);
        return true;
    }

    @Override
    protected void onDestroy() {
        ProbeManagerFactory.getManager(this).unRegisterDataListener();
        super.onDestroy();
    }
}
