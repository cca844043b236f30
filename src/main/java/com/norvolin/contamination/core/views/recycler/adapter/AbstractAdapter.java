/*
 * RecyclerView adapter that is also a List of its items, so code holding it as a list changes the
 * rows on screen. Each List method passes through to a private ArrayList, and each call that
 * changes it also sends the matching RecyclerView notification. The constructor gives the adapter
 * to the presenter with setItems, so the presenter edits the rows through these List methods.
 * Subclasses only create view holders; binding hands each holder its item through onBind.
 */
package com.norvolin.contamination.core.views.recycler.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.core.ListPresenter;
import com.norvolin.contamination.core.views.recycler.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class AbstractAdapter<T, L extends ListPresenter, VH extends BaseViewHolder<T, L>> extends RecyclerView.Adapter<VH> implements List<T> {

    /**
     * Backing list for every List method and for binding; it is set when declared and never
     * replaced.
     */
    private List<T> items = new ArrayList<>();
    private L presenter;

    public AbstractAdapter(L presenter) {
        this.presenter = presenter;
        // The presenter gets this adapter, not the inner ArrayList, so its edits go through the
        // notifying methods below.
        presenter.setItems(this);
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The holder gets the item itself; what it shows is decided in the holder's own onBind.
        holder.onBind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public L getPresenter() {
        return presenter;
    }

    /**
     * Unlike the constructor, this does not call setItems, so the new presenter is not given this
     * adapter.
     */
    public void setPresenter(L presenter) {
        this.presenter = presenter;
    }


    /*
    List
     */
    @Override
    public void add(int index, T object) {
        items.add(index, object);
        // If the index is out of range, ArrayList.add throws before any notification is sent.
        notifyItemInserted(index);
    }

    @Override
    public boolean add(T object) {
        boolean result = items.add(object);
        if (result) {
            // The new item is last, so its index is size minus one: with 3 items the add makes 4,
            // and index 3 is reported.
            notifyItemInserted(items.size() - 1);
        }
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        boolean result = items.addAll(index, collection);
        if (result) {
            // A bulk insert makes the whole list refresh instead of reporting a range; nothing is
            // sent if the collection was empty.
            notifyDataSetChanged();
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        boolean result = items.addAll(collection);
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
    public T get(int index) {
        return items.get(index);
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
    public ListIterator<T> listIterator(int index) {
        return items.listIterator(index);
    }

    @Override
    public T remove(int index) {
        T object = items.remove(index);
        notifyItemRemoved(index);
        return object;
    }

    @Override
    public boolean remove(Object object) {
        boolean result = items.remove(object);
        if (result) {
            // The item's index is not known here, so the whole list refreshes; nothing is sent
            // when the object was not found.
            notifyDataSetChanged();
        }
        return result;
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
    public T set(int index, T object) {
        // Replacing an item reports a change at that index only, so the row is rebound in place.
        T myObject = items.set(index, object);
        notifyItemChanged(index);
        return myObject;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<T> subList(int start, int end) {
        // The sublist, like the iterators above, writes straight into the backing list, and
        // changes made through them send no notification.
        return items.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array) {
        return items.toArray(array);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }
}
