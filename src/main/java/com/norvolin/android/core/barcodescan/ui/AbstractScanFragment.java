/*
 * Base fragment for the scan screens, acting as the view that a presenter drives. On attach it
 * takes the presenter from the hosting activity and registers itself with it. On create it hooks
 * the barcode view wrapper to the fragment lifecycle and sets the activity title. Subclasses
 * inflate their own layout, hand over the list, empty view and snackbar container through the
 * protected setters, then call initializeRecyclerViewAndAdapter. The list, scrolling and undo
 * snackbar act only while the presenter reports continuous scanning.
 */
package com.norvolin.android.core.barcodescan.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.norvolin.android.core.R;
import com.norvolin.android.core.barcodescan.BarcodeActionFragmentHost;
import com.norvolin.android.core.barcodescan.BarcodeScanContract;
import com.norvolin.android.core.views.recycler.EmptyRecyclerView;
import com.norvolin.android.core.views.recycler.adapter.DeletableStringAdapter;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractScanFragment extends Fragment implements BarcodeScanContract.View {
    private BarcodeScanContract.Presenter presenter;
    private BarcodeActionFragmentHost fragmentHost;
    private EmptyRecyclerView recyclerView;
    private LinearLayoutCompat emptyView;
    private View snackbarContainer;
    /**
     * Created with the fragment and kept for its whole life, so the lifecycle observer added in
     * onCreate and the camera calls always reach the same object.
     */
    private final DecoratedBarcodeViewWrapper barcodeView = new DecoratedBarcodeViewWrapper();

    /**
     * Also true once onDetach has cleared the presenter, so list work stops after the fragment
     * leaves its host.
     */
    private final boolean isNotContinuousScan() {
        BarcodeScanContract.Presenter presenter = this.presenter;
        return presenter == null || !presenter.getContinuousScan();
    }

    /**
     * Does nothing once detached, because onDetach clears the host.
     */
    public void finish() {
        BarcodeActionFragmentHost fragmentHost = this.fragmentHost;
        if (fragmentHost != null) {
            fragmentHost.onFragmentActionCompleted();
        }

    }

    public void flashOff() {
        barcodeView.setTorchOff();
    }

    public void flashOn() {
        barcodeView.setTorchOn();
    }

    protected final DecoratedBarcodeViewWrapper getBarcodeView() {
        return barcodeView;
    }

    protected final LinearLayoutCompat getEmptyView() {
        return emptyView;
    }

    protected final BarcodeScanContract.Presenter getPresenter() {
        return presenter;
    }

    protected final EmptyRecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected final View getSnackbarContainer() {
        return snackbarContainer;
    }

    /**
     * Must run after setRecyclerView and setEmptyView, since it reads both fields. It does nothing
     * in single-scan mode or without a list. The adapter is given the presenter, so the presenter
     * must already be set.
     */
    protected final void initializeRecyclerViewAndAdapter() {
        if (!isNotContinuousScan()) {
            EmptyRecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                Context context = null;
                // Uses the application context, or null when the fragment has no activity.
                Activity activity = getActivity();
                if (activity != null) {
                    context = activity.getApplicationContext();
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                recyclerView.setItemAnimator(itemAnimator);
                recyclerView.setAdapter(new DeletableStringAdapter(this.presenter));
                recyclerView.setEmptyView(emptyView);
                recyclerView.setHasFixedSize(true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // The host must implement BarcodeActionFragmentHost; any other context ends the attach
        // with a RuntimeException.
        if (context instanceof BarcodeActionFragmentHost) {
            BarcodeActionFragmentHost host;
            fragmentHost = host = (BarcodeActionFragmentHost) context;
            // The presenter comes from the host and may be null, in which case no view is attached
            // and the presenter-dependent steps in this class are skipped.
            presenter = host.getPresenter();
            if (presenter != null) {
                presenter.attachView(this);
            }

        } else {
            StringBuilder message = new StringBuilder();
            message.append(context);
            message.append(" must implement OnFragmentInteractionListener");
            throw new RuntimeException(message.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering the wrapper here lets it pause and resume the camera with the fragment, and
        // drop its views on destroy.
        getLifecycle().addObserver(barcodeView);
        Activity activity = getActivity();

        String title;
        if (activity != null) {
            BarcodeScanContract.Presenter presenter = this.presenter;
            if (presenter != null) {
                title = presenter.getTitle();
            } else {
                title = null;
            }

            // Falls back to the default title when there is no presenter or the presenter gives no
            // title.
            if (title == null) {
                title = getString(R.string.barcode_default_title);
            }

            activity.setTitle(title);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references keeps the fragment from holding the host after detach; finish
        // and showBottomToolbar then do nothing.
        fragmentHost = null;
        presenter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        EmptyRecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // Redraws every row on each resume, so the list matches whatever the adapter reads at
            // that moment.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Unlike the lifecycle-driven pause, this also shows the pause overlay.
     */
    public void pause() {
        barcodeView.pause();
    }

    public void resume() {
        barcodeView.resume();
    }

    public void scrollToPosition(int position) {
        if (!isNotContinuousScan()) {
            EmptyRecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    protected final void setEmptyView(LinearLayoutCompat emptyView) {
        this.emptyView = emptyView;
    }

    protected final void setPresenter(BarcodeScanContract.Presenter presenter) {
        this.presenter = presenter;
    }

    protected final void setRecyclerView(EmptyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    protected final void setSnackbarContainer(View snackbarContainer) {
        this.snackbarContainer = snackbarContainer;
    }

    public void showBottomToolbar() {
        BarcodeActionFragmentHost fragmentHost = this.fragmentHost;
        if (fragmentHost != null) {
            fragmentHost.showBottomToolbar();
        }

    }

    /**
     * Offers to undo a removal; nothing is shown in single-scan mode or without a snackbar
     * container.
     */
    public void showUndoRemoveSnackbar(final String item, final int position) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (!this.isNotContinuousScan()) {
            final View container = snackbarContainer;
            if (container != null) {
                Snackbar snackbar = Snackbar.make(container, this.getString(R.string.barcode_item_deleted), Snackbar.LENGTH_LONG);
                snackbar.setAction(this.getString(R.string.barcode_undo), new View.OnClickListener() {
                    public final void onClick(View it) {
                        BarcodeScanContract.Presenter presenter = AbstractScanFragment.this.getPresenter();
                        if (presenter != null) {
                            // Undo re-adds the item at the same position it was given, then
                            // scrolls there so the item is visible again.
                            presenter.addItem(position, item, true);
                        }

                        EmptyRecyclerView recyclerView = AbstractScanFragment.this.getRecyclerView();
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(position);
                        }

                    }
                });
                // The snackbar is shown here, for the library's long duration set when it was
                // created.
                snackbar.show();
            }

        }
    }
}
