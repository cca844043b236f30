/*
 * Adapter that shows a list of strings, one card_deletable_string card per item. Row creation here
 * and binding in the base class use DeletableStringViewHolder, and each holder gets the adapter's
 * presenter.
 */
package com.norvolin.contamination.core.views.recycler.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.DeletableListPresenter;
import com.norvolin.contamination.core.views.recycler.viewholder.DeletableStringViewHolder;

public class DeletableStringAdapter extends AbstractAdapter<String, DeletableListPresenter, DeletableStringViewHolder> {

    public DeletableStringAdapter(DeletableListPresenter presenter) {
        super(presenter);
    }

    @Override
    public DeletableStringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_deletable_string, parent, false);
        // Every holder gets the same presenter the adapter keeps, read through getPresenter each
        // time a holder is created.
        return new DeletableStringViewHolder(view, getPresenter());
    }
}
