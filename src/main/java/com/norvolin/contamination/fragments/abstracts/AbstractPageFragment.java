/*
 * Base class for page fragments whose view comes from a layout resource id held in a field that a
 * subclass fills in, with init left for each subclass to implement. The layout id goes into the
 * saved state bundle and is read back in onCreate, so onCreateView inflates the same resource
 * after the fragment is recreated.
 */
package com.norvolin.contamination.fragments.abstracts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;

public abstract class AbstractPageFragment extends Fragment
{
	// #####################################################
	// # Fields
	// #####################################################

	protected int layout;

	protected String title;

	protected ContaminationApplicationHandler app;

	// #####################################################
	// # Constructor
	// #####################################################

	protected AbstractPageFragment()
	{
		super();
		// The application handler is looked up once per instance and kept for subclasses to use.
		this.app = ContaminationApplicationHandler.getInstance();
		// Asks the fragment manager to keep this instance across configuration changes, so field
		// values survive rotation.
		setRetainInstance(true);
	}

	// #####################################################
	// # Methods
	// #####################################################

	public abstract void init();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Uses the current field as the default, so a value a subclass already set stays when
			// the key is absent.
			this.layout = savedInstanceState.getInt("layout", this.layout);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(this.layout, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("layout", this.layout);
		outState.putString("title", this.title);
	}

}
