/*
 * Builds the five-page measurement pager with start, measurement, result, summary and comment
 * pages in that order. Before creating a page, it looks for a fragment the FragmentManager may
 * already hold under the pager's tag for that index. After the activity is recreated, the fields
 * therefore point at the same instances the pager reattaches rather than at unattached new ones.
 * The fields are protected for subclass use.
 */
package com.norvolin.contamination.views.adapters.page;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvolin.contamination.R;
import com.norvolin.contamination.fragments.MeasurementCommentFragment;
import com.norvolin.contamination.fragments.MeasurementFragment;
import com.norvolin.contamination.fragments.MeasurementResultFragment;
import com.norvolin.contamination.fragments.MeasurementStartFragment;
import com.norvolin.contamination.fragments.MeasurementSummaryFragment;

public class ContaminationActivityPagerAdapter extends AbstractPageFragmentPagerAdapter {

	protected MeasurementStartFragment startFragment;

	protected MeasurementFragment measurementFragment;

	protected MeasurementResultFragment resultFragment;

	protected MeasurementSummaryFragment summaryFragment;

	protected MeasurementCommentFragment commentFragment;

	public ContaminationActivityPagerAdapter(FragmentManager fm, Context context) {
		super(fm);

		// The tag follows FragmentPagerAdapter's "android:switcher:<container id>:<position>"
		// form: the pager's view id and the page index.
		Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		// The cast assumes the fragment found under index 0 is a MeasurementStartFragment; any
		// other type there would throw ClassCastException.
		this.startFragment = (fragment == null) ? new MeasurementStartFragment() : (MeasurementStartFragment) fragment;

		fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		this.measurementFragment = (fragment == null) ? new MeasurementFragment() : (MeasurementFragment) fragment;

		fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		this.resultFragment = (fragment == null) ? new MeasurementResultFragment() : (MeasurementResultFragment) fragment;

		fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":3");
		this.summaryFragment = (fragment == null) ? new MeasurementSummaryFragment() : (MeasurementSummaryFragment) fragment;

		fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":4");
		this.commentFragment = (fragment == null) ? new MeasurementCommentFragment() : (MeasurementCommentFragment) fragment;

		// The insertion order must match the indexes used in the tag lookups above, since
		// FragmentPagerAdapter tags each page by its position.
		addItem(this.startFragment);
		addItem(this.measurementFragment);
		addItem(this.resultFragment);
		addItem(this.summaryFragment);
		addItem(this.commentFragment);
	}
}
