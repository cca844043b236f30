/*
 * Binds the measurement start layout: two IconButtons, two TextViews and a nested logo binding
 * under a RelativeLayout root. An instance comes from inflate, which then calls bind, or from bind
 * on an existing tree. bind checks the ids in order and throws on the first one it cannot find.
 * The logo child is not kept as a plain view; it is wrapped in its own ViewAppLogoBinding, so that
 * binding's root cast also applies here.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.joanzapata.iconify.widget.IconButton;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentMeasurementStartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconButton QuitMeasureButton;

  @NonNull
  public final IconButton StartMeasureButton;

  /**
   * A nested binding rather than a View: the app_logo child is passed to ViewAppLogoBinding.bind,
   * so callers reach the logo view through appLogo.getRoot().
   */
  @NonNull
  public final ViewAppLogoBinding appLogo;

  @NonNull
  public final TextView contStartSubTargetNames;

  @NonNull
  public final TextView contStartTargetId;

  private FragmentMeasurementStartBinding(@NonNull RelativeLayout rootView,
      @NonNull IconButton QuitMeasureButton, @NonNull IconButton StartMeasureButton,
      @NonNull ViewAppLogoBinding appLogo, @NonNull TextView contStartSubTargetNames,
      @NonNull TextView contStartTargetId) {
    this.rootView = rootView;
    this.QuitMeasureButton = QuitMeasureButton;
    this.StartMeasureButton = StartMeasureButton;
    this.appLogo = appLogo;
    this.contStartSubTargetNames = contStartSubTargetNames;
    this.contStartTargetId = contStartTargetId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeasurementStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since parent.addView is then called; parent
   * otherwise only supplies layout params to the inflater.
   */
  @NonNull
  public static FragmentMeasurementStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_measurement_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeasurementStartBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.QuitMeasureButton;
      IconButton QuitMeasureButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (QuitMeasureButton == null) {
        break missingId;
      }

      id = R.id.StartMeasureButton;
      IconButton StartMeasureButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (StartMeasureButton == null) {
        break missingId;
      }

      id = R.id.app_logo;
      // app_logo is fetched as a plain View, so any type passes this null check; the cast to
      // LinearLayout happens inside ViewAppLogoBinding.bind.
      View appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a logo root that is not a LinearLayout throws
      // ClassCastException even when later ids are also absent.
      ViewAppLogoBinding binding_appLogo = ViewAppLogoBinding.bind(appLogo);

      id = R.id.contStartSubTargetNames;
      TextView contStartSubTargetNames = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contStartSubTargetNames == null) {
        break missingId;
      }

      id = R.id.contStartTargetId;
      TextView contStartTargetId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contStartTargetId == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new FragmentMeasurementStartBinding((RelativeLayout) rootView, QuitMeasureButton,
          StartMeasureButton, binding_appLogo, contStartSubTargetNames, contStartTargetId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
