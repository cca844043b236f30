/*
 * Wraps one ContaminationTarget as a target-type list row and gives its name in the requested
 * language.
 */
package com.norvolin.contamination.views.adapters.list.items;

import com.norvolin.contamination.models.ContaminationTarget;

public class TargetListItem implements ListItem {
	private ContaminationTarget target;

	public TargetListItem(ContaminationTarget target) {
		this.target = target;
	}

	@Override
	public int getListItemType() {
		return ListItem.TYPE_TARGET;
	}

	public ContaminationTarget getTarget() {
		return target;
	}
	/**
	 * The code "fi" selects getNameFin and any other code selects getNameEng; languageCode must be
	 * non-null.
	 */
	public String getText(String languageCode) {
		return languageCode.equals("fi") ? target.getNameFin(): target.getNameEng();
	}
}
