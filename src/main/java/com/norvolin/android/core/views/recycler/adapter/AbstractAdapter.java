/*
 * Shows a list of items in a RecyclerView while also acting as that list, so any code holding the
 * adapter as a List<T> edits the rows and the view is told about each change. Every List method
 * forwards to the private ArrayList. After a change, the mutators fire a matching notify call: a
 * single append, an insert, a positional remove and set use item-level notifications, while bulk
 * and object-based changes fall back to notifyDataSetChanged. Binding hands items[position] to the
 * holder's onBind, and subclasses supply only onCreateViewHolder.
 */
package com.norvolin.android.core.views.recycler.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.android.core.ListPresenter;
import com.norvolin.android.core.views.recycler.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class AbstractAdapter<T, L extends ListPresenter, VH extends BaseViewHolder<T, L>> extends RecyclerView
        .Adapter<VH> implements List<T> {

    private List<T> items = new ArrayList<>();

    private L presenter;

    /**
     * The presenter gets this adapter as its item list here, so a null presenter throws
     * NullPointerException; setPresenter later only replaces the field.
     */
    public AbstractAdapter(L presenter) {
        this.presenter = presenter;
        this.presenter.setItems(this);
    }

    @Override
    public boolean add(T object) {
        // An append always lands at the end, so the new row's index is size()-1 after the add;
        // e.g. three items before means row 3 is reported inserted.
        boolean result = items.add(object);
        if (result) {
            notifyItemInserted(items.size() - 1);
        }

        return result;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        // An empty collection makes ArrayList.addAll return false, so nothing is notified;
        // otherwise the whole set is reported changed rather than a range.
        boolean result = items.addAll(collection);
        if (result) {
            notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public void add(int location, T object) {
        // An index outside 0..size() throws from ArrayList before any notification is sent.
        items.add(location, object);
        notifyItemInserted(location);
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> collection) {
        boolean result = items.addAll(location, collection);
        if (result) {
            notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public T get(int location) {
        return items.get(location);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public L getPresenter() {
        return presenter;
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int location) {
        return items.listIterator(location);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The position comes from RecyclerView and indexes straight into items, so the list must
        // match what was last notified.
        holder.onBind(items.get(position));
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public boolean remove(Object object) {
        // Removing by object does not yield the row index here, hence the full refresh; only the
        // first equal element is removed.
        boolean result = items.remove(object);
        if (result) {
            notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public T remove(int location) {
        // The removed element is returned and only that row is reported gone, so the rows after it
        // shift up by one.
        T obj = items.remove(location);
        notifyItemRemoved(location);

        return obj;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean result = items.removeAll(collection);
        if (result) {
            notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean result = items.retainAll(collection);
        if (result) {
            notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public T set(int location, T object) {
        // Returns the previous element and reports a change only at that row, so RecyclerView
        // rebinds just one holder.
        T result = items.set(location, object);
        notifyItemChanged(location);

        return result;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    public void setPresenter(L presenter) {
        this.presenter = presenter;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<T> subList(int start, int end) {
        return items.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @SuppressWarnings("SuspiciousToArrayCall")
    @Override
    public <A> A[] toArray(A[] array) {
        return items.toArray(array);
    }
}
