/*
 * Lists probes by name and identifier, and marks at most one row, the selected probe, with an icon
 * color taken from the connection status. The selection comes from addItem, which selects the item
 * flagged as last connected and then moves its index along as more items are inserted. The status
 * and selection can also be set directly, but those setters do not redraw: callers ask for that
 * with refreshSelectedItem, refreshChangedItem or refreshAdapter. Clicks on a row go to the
 * Listener with the row's position.
 */
package com.norvolin.contamination.core.views.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.widget.IconTextView;
import com.norvolin.contamination.R;
import com.norvolin.contamination.core.models.Probe;

import java.util.ArrayList;
import java.util.List;

public class ProbeListAdapter extends RecyclerView.Adapter<ProbeListAdapter.ViewHolder> {
    public static final int NONE_SELECTED = -1;

    /**
     * Values for connectionStatus; setSelectedItemColor maps them to colors, and any other value,
     * failed and disconnected included, gives gray.
     */
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_INITIALIZING = 2;
    public static final int STATUS_CONNECTING = 3;
    public static final int STATUS_DISCONNECTED = 4;
    public static final int STATUS_DISCONNECTING = 5;
    public static final int STATUS_FAILED = 6;

    /**
     * State values:
     * Connected (green)
     * Connecting (yellow)
     * Initializing (blue)
     * Disconnecting (yellow)
     * Failed (gray)
     * Disconnected (gray)
     */

    public static interface Listener {
        public void onItemSelected(int p);
    }


    /**
     * Index of the highlighted row, or NONE_SELECTED (-1); it is never checked against the list
     * size.
     */
    private int selectedItemPosition = NONE_SELECTED;
    private int connectionStatus = STATUS_DISCONNECTED;
    /**
     * True once an item flagged as last connected has been added; after that, each other insert
     * moves the selection down by one.
     */
    private boolean hasPreselection = false;

    private List<Probe> mItems = new ArrayList<>();
    private Listener listener;

    private Context context;

    public ProbeListAdapter(Context context, Listener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Chooses the selected row's icon color from the current status: connected is green,
     * initializing is blue, connecting and disconnecting are yellow, and all other values are
     * gray.
     */
    private void setSelectedItemColor(IconTextView itemIcon) {
        int resource;
        switch (connectionStatus) {
            case STATUS_CONNECTED:
                resource = R.color.green;
                break;
            case STATUS_INITIALIZING:
                resource = R.color.blue;
                break;
            case STATUS_CONNECTING:
            case STATUS_DISCONNECTING:
                resource = R.color.yellow;
                break;
            default:
                resource = R.color.gray;
                break;
        }
        itemIcon.setTextColor(ContextCompat.getColor(context, resource));
    }



    public void addItem(int position, Probe item, boolean isLastConnected, boolean connected) {

        // The last connected probe becomes the selection, with status connected or connecting; a
        // later flagged item moves the selection to itself.
        if (isLastConnected) {
            hasPreselection = true;
            selectedItemPosition = position;
            connectionStatus = connected ? STATUS_CONNECTED : STATUS_CONNECTING;
        } else if (hasPreselection) {
            // The selection moves by one whatever the insert position. Example: the flagged item
            // is added at 0, then another item is added at 0, so the selection becomes 1. It stays
            // correct only while new items are inserted at or before the selected one.
            ++selectedItemPosition;
        }

        mItems.add(position, item);
        notifyItemInserted(position);
    }


    /**
     * Puts the selection, the preselection flag and the status back to their starting values, so
     * the next addItem begins a fresh preselection; it sends no notification itself.
     */
    public void clear() {
        selectedItemPosition = NONE_SELECTED;
        hasPreselection = false;
        connectionStatus = STATUS_DISCONNECTED;
        mItems.clear();
    }


    public int getConnectionStatus() {
        return connectionStatus;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<Probe> getItems() {
        return mItems;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Probe item = mItems.get(position);
        holder.item = item;

        // Only the row at the selected index shows the status color; every other row is gray
        // whatever the status.
        if (position == selectedItemPosition) {
            setSelectedItemColor(holder.itemIcon);
        } else {
            holder.itemIcon.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }

        holder.title.setText(item.getName());
        holder.subTitle.setText(item.getIdentifier());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_icon_list_item, parent, false);
        return new ViewHolder(view, listener);
    }

    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    public void refreshChangedItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Redraws just the selected row, for example after setConnectionStatus, and does nothing when
     * nothing is selected.
     */
    public void refreshSelectedItem() {
        if (selectedItemPosition != NONE_SELECTED) {
            notifyItemChanged(selectedItemPosition);
        }
    }

    /**
     * Only stores the value; the icon changes the next time the selected row is bound.
     */
    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }


    /**
     * Does not change hasPreselection, so later addItem calls still move this position when a
     * preselection was made before.
     */
    public void setSelectedItemPosition(int newPosition) {
        this.selectedItemPosition = newPosition;
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        TextView subTitle;
        IconTextView itemIcon;

        Listener mListener;
        public Probe item;

        ViewHolder(View itemView, Listener listener) {
            super(itemView);
            mListener = listener;
            itemIcon = (IconTextView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
            subTitle = (TextView) itemView.findViewById(R.id.item_subtitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter changes are
            // still being applied, and the listener receives that value as it is.
            mListener.onItemSelected(getAdapterPosition());
        }

    }
}
