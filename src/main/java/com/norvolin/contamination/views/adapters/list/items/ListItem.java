/*
 * Marks rows of the target list; its type constants serve as RecyclerView view types.
 */
package com.norvolin.contamination.views.adapters.list.items;

public interface ListItem {
	int TYPE_TARGET = 2;
	int TYPE_HEADER = 1;

	int getListItemType();
}
