/*
 * Binds one list row made of an icon and two lines of text inside a RelativeLayout root. inflate
 * builds the row and calls bind, or bind wraps a row that already exists. bind looks up the three
 * children in order and throws, naming the first id it does not find.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.joanzapata.iconify.widget.IconTextView;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class LayoutIconListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * codeLayout is the root itself, not a child: bind stores the same RelativeLayout object in both
   * codeLayout and rootView.
   */
  @NonNull
  public final RelativeLayout codeLayout;

  @NonNull
  public final IconTextView itemIcon;

  @NonNull
  public final AppCompatTextView itemSubtitle;

  @NonNull
  public final AppCompatTextView itemTitle;

  private LayoutIconListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout codeLayout, @NonNull IconTextView itemIcon,
      @NonNull AppCompatTextView itemSubtitle, @NonNull AppCompatTextView itemTitle) {
    this.rootView = rootView;
    this.codeLayout = codeLayout;
    this.itemIcon = itemIcon;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIconListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIconListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because parent.addView is then called on it.
    View root = inflater.inflate(R.layout.layout_icon_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIconListItemBinding bind(@NonNull View rootView) {
    // The root is taken as codeLayout without a lookup, so this cast runs first; a root of another
    // type throws ClassCastException before any child is checked.
    RelativeLayout codeLayout = (RelativeLayout) rootView;

    // Any missing child view breaks out to the error below with its id.
    int id;
    // Checked in the order item_icon, item_subtitle, item_title, and the first absent one is named
    // in the error.
    missingId: {
      id = R.id.item_icon;
      IconTextView itemIcon = (IconTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_subtitle;
      AppCompatTextView itemSubtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.item_title;
      AppCompatTextView itemTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      return new LayoutIconListItemBinding((RelativeLayout) rootView, codeLayout, itemIcon,
          itemSubtitle, itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
