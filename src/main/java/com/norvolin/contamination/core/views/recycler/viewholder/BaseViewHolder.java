package com.norvolin.contamination.core.views.recycler.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.core.ListPresenter;

import java.util.List;

/**
 * Base holder for AbstractAdapter; the presenter stays null when the single-argument constructor
 * is used.
 */
public abstract class BaseViewHolder<T, L extends ListPresenter> extends RecyclerView.ViewHolder {

    private L presenter;

    /**
     * @param itemView the view of each item.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param itemView  the view of each item.
     * @param presenter the presenter of list.
     */
    public BaseViewHolder(View itemView, L presenter) {
        super(itemView);

        this.presenter = presenter;
    }

    /**
     * @return the presenter list.
     */
    protected L getPresenter() {
        return presenter;
    }

    /**
     * Abstract method is called when the item somehow needs to be displayed in the list. Implement this method and
     * display the contents using each element.
     *
     * @param item the {@link T} object to display.
     */
    public abstract void onBind(T item);

    /**
     * The default handler for binding items in the adapter. It delegates to {@link BaseViewHolder#onBind(Object)}.
     * Override this method if you also want to process payloads and make narrow changes to your views.
     *
     * @param item
     * @param payloads
     */
    public void onBind(T item, List<String> payloads) {
        // Payloads are ignored by default, so the whole item is rebound.
        onBind(item);
    }
}
