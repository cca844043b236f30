package com.norvolin.contamination.views.adapters.list.items;

public class HeaderListItem implements ListItem {
	private String text;

	public HeaderListItem(String text) {
		this.text = text;
	}

	@Override
	public int getListItemType() {
		// The type is fixed, so every header row shares one view type.
		return ListItem.TYPE_HEADER;
	}

	public String getText() {
		return text;
	}
}
