/*
 * Feeds a RecyclerView with a flat list of header rows and target rows built from a list of
 * contamination targets. setTargets rebuilds the item list, and getItemViewType reports each
 * item's ListItem type. onCreateViewHolder picks a holder class by that type, and onBindViewHolder
 * lets the holder fill itself through bindTypeData. Clicks on target rows go to the Listener given
 * to the constructor. Target names are shown in a language code read once into a static field.
 */
package com.norvolin.contamination.views.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.R;
import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;
import com.norvolin.contamination.models.ContaminationTarget;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;
import com.norvolin.contamination.views.adapters.list.items.HeaderListItem;
import com.norvolin.contamination.views.adapters.list.items.ListItem;
import com.norvolin.contamination.views.adapters.list.items.TargetListItem;

import java.util.ArrayList;
import java.util.List;

public class TargetListAdapter extends RecyclerView.Adapter<TargetListAdapter.ViewHolder> {

	public interface Listener {

		void onTargetClicked(ContaminationTarget target);
	}

	public static abstract class ViewHolder extends RecyclerView.ViewHolder {
		ViewHolder(View view) {
			super(view);
		}
		public abstract void bindTypeData(ListItem listItem);
	}

	public static class HeaderViewHolder extends ViewHolder {
		public LinearLayout layout;
		public TextView title;

		HeaderViewHolder(View view) {
			super(view);
			this.layout = view.findViewById(R.id.view_header_list_item);
			this.title = view.findViewById(R.id.header_title);
		}

		@Override
		public void bindTypeData(ListItem listItem) {
			this.title.setText(((HeaderListItem)listItem).getText());
		}
	}

	public static class TargetViewHolder extends ViewHolder implements View.OnClickListener {
		public LinearLayout layout;
		public TextView title;
		public ContaminationTarget target;
		Listener listener;

		TargetViewHolder(View view, Listener listener) {
			super(view);
			this.listener = listener;

			this.layout = view.findViewById(R.id.view_target_list_item);
			this.title = view.findViewById(R.id.target_title);

			this.layout.setOnClickListener(this);
		}

		@Override
		public void bindTypeData(ListItem listItem) {
			target = ((TargetListItem) listItem).getTarget();
			this.title.setText(((TargetListItem) listItem).getText(getLanguageCode()));
		}

		@Override
		public void onClick(View v) {
			// target is null until the holder is first bound, so a click before that is ignored.
			if(target != null) {
				listener.onTargetClicked(target);
			}
		}
	}

	private List<ListItem> items;

	private String simpleTargetHeaderTitle;

	private String multiTargetHeaderTitle;

	private String emptyListHeaderTitle;

	/**
	 * Read once when the class is initialized, so every holder in every adapter uses this same
	 * language code.
	 */
	private static String languageCode = ContaminationApplicationHandler.getInstance().getLang();

	static String getLanguageCode() {
		return languageCode;
	}

	private Listener listener;

	public TargetListAdapter(String emptyListHeaderTitle, String simpleTargetHeaderTitle, String multiTargetHeaderTitle, Listener listener) {
		this.items = new ArrayList<>();

		this.emptyListHeaderTitle = emptyListHeaderTitle;
		this.simpleTargetHeaderTitle = simpleTargetHeaderTitle;
		this.multiTargetHeaderTitle = multiTargetHeaderTitle;
		this.listener = listener;
	}

	/**
	 * An empty list gives a single row with the empty-list title. Otherwise the simple-target
	 * header always comes first, and the multi-target header is inserted just before the first
	 * ContaminationTargetMulti. For [S1, M1, M2] the rows are: simple header, S1, multi header,
	 * M1, M2.
	 */
	private void buildList(List<ContaminationTarget> targets) {
		if (targets.size() == 0) {
			this.items.clear();
			this.items.add(new HeaderListItem(this.emptyListHeaderTitle));
		} else {
			this.items.clear();
			boolean first = true;
			// Add header for simple targets
			this.items.add(new HeaderListItem(this.simpleTargetHeaderTitle));

			for (int i = 0; i < targets.size(); i++) {

				if (targets.get(i) instanceof ContaminationTargetSimple) {
					this.items.add(new TargetListItem(targets.get(i)));
				}
				else if (targets.get(i) instanceof ContaminationTargetMulti && first) {
					first = false;
					this.items.add(new HeaderListItem(this.multiTargetHeaderTitle));
					// Steps back so the same multi target is visited again; with first now false
					// it falls to the else branch and is added under the new header.
					i--;
				}
				else {
					this.items.add(new TargetListItem(targets.get(i)));
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The returned type drives onCreateViewHolder, so the holder handed to onBindViewHolder
		// matches the item's class.
		return items.get(position).getListItemType();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		ListItem item = items.get(position);
		holder.bindTypeData(item);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch(viewType)
		{
			case ListItem.TYPE_HEADER:
				view = inflater.inflate(R.layout.view_header_list_item, parent, false);
				break;
			case ListItem.TYPE_TARGET:
				view = inflater.inflate(R.layout.view_target_list_item, parent, false);
				break;
		}

		// Any type other than TYPE_HEADER gets a TargetViewHolder wired to the adapter's listener.
		return (viewType == ListItem.TYPE_HEADER) ? new HeaderViewHolder(view) : new TargetViewHolder(view, listener);
	}

	public void setTargets(List<ContaminationTarget> targets) {
		buildList(targets);
	}
}
