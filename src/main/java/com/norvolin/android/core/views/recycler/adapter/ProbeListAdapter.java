/*
 * Shows probes in a RecyclerView with one highlighted row whose icon color follows a connection
 * status. selectedItemPosition and connectionStatus are plain fields set by addItem or the
 * setters, and onBindViewHolder reads them each time a row is bound. After changing them, a caller
 * must call refreshSelectedItem, refreshChangedItem or refreshAdapter before the change shows.
 * Taps go from each ViewHolder to the Listener with the row's adapter position; the adapter itself
 * never moves the selection on a tap.
 */
package com.norvolin.android.core.views.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.widget.IconTextView;
import com.norvolin.android.core.R;
import com.norvolin.android.core.models.Probe;

import java.util.ArrayList;
import java.util.List;

public class ProbeListAdapter extends RecyclerView.Adapter<ProbeListAdapter.ViewHolder> {

  /**
   * -1 can never equal a bound position, which is at least 0, so with NONE_SELECTED every row is
   * drawn gray.
   */
  public static final int NONE_SELECTED = -1;
  public static final int STATUS_CONNECTED = 1;
  public static final int STATUS_INITIALIZING = 2;
  public static final int STATUS_CONNECTING = 3;
  public static final int STATUS_DISCONNECTED = 4;
  public static final int STATUS_DISCONNECTING = 5;
  public static final int STATUS_FAILED = 6;
  private int selectedItemPosition = NONE_SELECTED;
  private int connectionStatus = STATUS_DISCONNECTED;
  /**
   * Set only by a selected addItem; until then unselected inserts leave selectedItemPosition
   * alone, even if setSelectedItemPosition placed it.
   */
  private boolean hasPreselection = false;
  private Context context;
  private Listener listener;
  private List<Probe> mItems = new ArrayList<>();

  public ProbeListAdapter(Context context, Listener listener) {
    this.listener = listener;
    this.context = context;
  }

  /**
   * A selected probe resets the highlight to its position; later unselected inserts at or before
   * it shift it by one. Example: selected at 0, then an insert at 0 moves it to 1.
   */
  public void addItem(int position, Probe probe, boolean selected, boolean connected) {

    if (selected) {
      hasPreselection = true;
      selectedItemPosition = position;
      // A newly selected probe is shown as connected or connecting; the other status values arrive
      // only through setConnectionStatus.
      connectionStatus = connected ? STATUS_CONNECTED : STATUS_CONNECTING;
    } else if (hasPreselection && position <= selectedItemPosition) {
      // Only an insert at or before the selected item moves it down.
      selectedItemPosition += 1;
    }
    // position must be in 0..size(), else ArrayList throws.
    mItems.add(position, probe);
    notifyItemInserted(position);
  }

  public void clear() {
    // Returns selection, preselection flag and status to the same values a new adapter starts
    // with.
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
    // Returns the backing list itself; edits through it send no notifications and do not shift
    // selectedItemPosition.
    return mItems;
  }

  public int getSelectedItemPosition() {
    return selectedItemPosition;
  }

  public void refreshAdapter() {
    notifyDataSetChanged();
  }

  public void refreshChangedItem(int position) {
    notifyItemChanged(position);
  }

  public void refreshSelectedItem() {
    // Rebinding just the highlighted row is how a new connectionStatus reaches the screen; nothing
    // happens when nothing is selected.
    if (selectedItemPosition != NONE_SELECTED) {
      notifyItemChanged(selectedItemPosition);
    }
  }

  public void setConnectionStatus(int status) {
    connectionStatus = status;
  }

  public void setSelectedItemPosition(int position) {
    selectedItemPosition = position;
  }

  @Override
  public void onBindViewHolder(final ProbeListAdapter.ViewHolder holder, int position) {

    Probe probe = mItems.get(position);
    holder.item = probe;

    // Holders are recycled, so the non-selected branch must reset the color too, or a holder that
    // once showed the highlight would keep it.
    if (position == selectedItemPosition) {
      setSelectedItemColor(holder.itemIcon);
    } else {
      holder.itemIcon.setTextColor(ContextCompat.getColor(context, R.color.gray));
    }

    holder.title.setText(probe.getName());
    holder.subTitle.setText(probe.getIdentifier());
  }

  @Override
  public ProbeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_icon_list_item, parent, false);
    return new ProbeListAdapter.ViewHolder(view, listener);
  }

  private void setSelectedItemColor(IconTextView itemIcon) {
    // DISCONNECTED, FAILED and any value not listed fall to gray, the same color as an unselected
    // row.
    switch (connectionStatus) {
      case STATUS_CONNECTED:
        itemIcon.setTextColor(ContextCompat.getColor(context, R.color.green));
        break;
      case STATUS_INITIALIZING:
        itemIcon.setTextColor(ContextCompat.getColor(context, R.color.blue));
        break;
      case STATUS_CONNECTING:
      case STATUS_DISCONNECTING:
        itemIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        break;
      default:
        itemIcon.setTextColor(ContextCompat.getColor(context, R.color.gray));
    }
  }

  public interface Listener {

    void onItemSelected(int i);
  }

  static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView title;
    public Probe item;
    IconTextView itemIcon;
    TextView subTitle;
    Listener listener;

    ViewHolder(View v, Listener l) {
      super(v);
      listener = l;
      itemIcon = v.findViewById(R.id.item_icon);
      title = v.findViewById(R.id.item_title);
      subTitle = v.findViewById(R.id.item_subtitle);
      v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed or
      // a layout is pending; the listener receives that value as is.
      listener.onItemSelected(getAdapterPosition());
    }
  }
}
