/*
 * Binds a layout whose root is itself a NonSwipeableViewPager. The same pager object is exposed
 * through getRoot and through the pager field, and bind does no child lookups.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.views.NonSwipeableViewPager;

public final class ViewPagerBinding implements ViewBinding {
  @NonNull
  private final NonSwipeableViewPager rootView;

  @NonNull
  public final NonSwipeableViewPager pager;

  private ViewPagerBinding(@NonNull NonSwipeableViewPager rootView,
      @NonNull NonSwipeableViewPager pager) {
    this.rootView = rootView;
    this.pager = pager;
  }

  @Override
  @NonNull
  public NonSwipeableViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerBinding bind(@NonNull View rootView) {
    // With no child lookups that would fail on a null root, this check makes a null argument fail
    // with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The pager is the root, so both constructor arguments are one object; a root of another type
    // throws ClassCastException here.
    NonSwipeableViewPager pager = (NonSwipeableViewPager) rootView;

    return new ViewPagerBinding((NonSwipeableViewPager) rootView, pager);
  }
}
