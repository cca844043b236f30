/*
 * Base for scan-screen fragments that act as the view side of BarcodeScanContract. On attach it
 * requires the host context to be a BarcodeActionFragmentHost, takes the presenter from it and
 * registers itself with attachView; on detach both references are dropped. Torch, pause and resume
 * go through a DecoratedBarcodeViewWrapper, which onCreate also registers as a lifecycle observer.
 * Subclasses pass in their recycler view, empty view and snackbar container through the protected
 * setters and then call initializeRecyclerViewAndAdapter. List-related calls do nothing unless the
 * presenter reports continuous scanning.
 */
package com.norvolin.contamination.core.barcodescan.ui;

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
import com.norvolin.contamination.R;
import com.norvolin.contamination.core.barcodescan.BarcodeActionFragmentHost;
import com.norvolin.contamination.core.barcodescan.BarcodeScanContract;
import com.norvolin.contamination.core.views.recycler.EmptyRecyclerView;
import com.norvolin.contamination.core.views.recycler.adapter.DeletableStringAdapter;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractScanFragment
    extends Fragment
    implements BarcodeScanContract.View {

    private final DecoratedBarcodeViewWrapper barcodeView = new DecoratedBarcodeViewWrapper();
    private BarcodeActionFragmentHost fragmentHost;

    private LinearLayoutCompat emptyView;
    private View snackbarContainer;
    private EmptyRecyclerView recyclerView;
    private BarcodeScanContract.Presenter presenter;

    /**
     * Also true while presenter is null, before onAttach or after onDetach, so list and undo
     * features are off in those states.
     */
    private boolean isNotContinuousScan() {
        return presenter == null || !presenter.getContinuousScan();
    }

    @Override
    public void finish() {
        if (fragmentHost != null) fragmentHost.onFragmentActionCompleted();
    }

    @Override
    public void flashOff() {
        barcodeView.setTorchOff();
    }

    @Override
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
     * setRecyclerView and setEmptyView must be called first, with a presenter already attached in
     * continuous mode. Otherwise the method returns without installing an adapter. The adapter is
     * built on the presenter itself, so the rows come from the presenter's data.
     */
    protected final void initializeRecyclerViewAndAdapter() {
        if (isNotContinuousScan()) {
            return;
        }

        if (recyclerView == null) {
            return;
        }

        // The layout manager gets a null context if the fragment has no activity at this point.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity() != null ? getActivity().getApplicationContext() : null));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new DeletableStringAdapter(presenter));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onAttach(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        super.onAttach(context);

        // A host that does not implement BarcodeActionFragmentHost fails the attach with a
        // RuntimeException.
        if (!(context instanceof BarcodeActionFragmentHost)) {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
        fragmentHost = (BarcodeActionFragmentHost) context;
        presenter = fragmentHost.getPresenter();

        if (presenter != null) presenter.attachView(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here makes the wrapper's pause, resume and destroy handlers follow this
        // fragment's lifecycle.
        getLifecycle().addObserver(barcodeView);

        Activity activity = getActivity();
        if (activity != null) {
            // The presenter was set in onAttach, which runs before onCreate, so it supplies the
            // title. A missing presenter or a null title falls back to the string resource.
            String title = (presenter != null) ? presenter.getTitle() : null;
            if (title == null) {
                title = getString(R.string.barcode_default_title);
            }
            activity.setTitle(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing both references turns finish, showBottomToolbar and the snackbar's undo action
        // into no-ops after detach.
        fragmentHost = null;
        presenter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                // Rebinds every row from the adapter's current data each time the fragment
                // resumes.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void pause() {
        // Unlike the lifecycle pause in the wrapper, this also shows the pause overlay.
        barcodeView.pause();
    }

    @Override
    public void resume() {
        barcodeView.resume();
    }

    @Override
    public void scrollToPosition(final int position) {
        if (isNotContinuousScan()) {
            return;
        }

        if (recyclerView == null) {
            return;
        }

        recyclerView.scrollToPosition(position);
    }

    protected final void setEmptyView(final LinearLayoutCompat emptyView) {
        this.emptyView = emptyView;
    }

    protected final void setPresenter(final BarcodeScanContract.Presenter presenter) {
        this.presenter = presenter;
    }

    protected final void setRecyclerView(final EmptyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    protected final void setSnackbarContainer(final View snackbarContainer) {
        this.snackbarContainer = snackbarContainer;
    }

    @Override
    public void showBottomToolbar() {
        if (fragmentHost != null) fragmentHost.showBottomToolbar();
    }

    /**
     * Only shown in continuous mode and only when a subclass has set a snackbar container.
     * CameraScan and EmdkScan set none, so this call does nothing there. The removed item and its
     * position are captured so that undo can put the item back where it was.
     */
    @Override
    public void showUndoRemoveSnackbar(final String item, final int position) {
        Intrinsics.checkNotNullParameter(item, "item");

        if (isNotContinuousScan()) {
            return;
        }

        if (snackbarContainer != null) {
            Snackbar.make(snackbarContainer, getString(R.string.barcode_item_deleted), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.barcode_undo), view -> {
                        // The presenter is read when undo is tapped, not when the snackbar
                        // appears, so after a detach nothing is re-added.
                        if (presenter != null) {
                            presenter.addItem(position, item,true);
                        }
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(position);
                        }
                    })
                    .show();
        }
    }
}
