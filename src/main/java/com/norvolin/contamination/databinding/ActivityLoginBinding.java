/*
 * Wraps the activity_login layout, whose RelativeLayout root holds a nested logo layout, a PIN
 * entry field, a version label and a login button. inflate builds the tree and passes it to bind,
 * which finds each child by ID in a fixed order. bind fails with a NullPointerException naming the
 * first child it cannot find. The logo is stored as its own ViewAppLogoBinding rather than as a
 * bare view, so its inner views are reached through appLogo.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Binding for the nested logo layout rather than a plain view; its children are reached through
   * it.
   */
  @NonNull
  public final ViewAppLogoBinding appLogo;

  @NonNull
  public final EditText inputPinCode;

  @NonNull
  public final IconTextView labelVersion;

  @NonNull
  public final IconButton loginLoginButton;

  private ActivityLoginBinding(@NonNull RelativeLayout rootView, @NonNull ViewAppLogoBinding appLogo,
      @NonNull EditText inputPinCode, @NonNull IconTextView labelVersion,
      @NonNull IconButton loginLoginButton) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.inputPinCode = inputPinCode;
    this.labelVersion = labelVersion;
    this.loginLoginButton = loginLoginButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, but the view is added to it only when attachToParent is
    // true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.app_logo;
      // Looked up as a plain View because its own binding is built from it on the next step.
      View appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }
      // Built before the remaining lookups, so ViewAppLogoBinding.bind runs even if a later view
      // turns out to be missing.
      ViewAppLogoBinding binding_appLogo = ViewAppLogoBinding.bind(appLogo);

      id = R.id.input_pin_code;
      EditText inputPinCode = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (inputPinCode == null) {
        break missingId;
      }

      id = R.id.label_version;
      IconTextView labelVersion = (IconTextView) ViewBindings.findChildViewById(rootView, id);
      if (labelVersion == null) {
        break missingId;
      }

      id = R.id.login_login_button;
      IconButton loginLoginButton = (IconButton) ViewBindings.findChildViewById(rootView, id);
      if (loginLoginButton == null) {
        break missingId;
      }

      return new ActivityLoginBinding((RelativeLayout) rootView, binding_appLogo, inputPinCode,
          labelVersion, loginLoginButton);
    }
    // id holds the first missing ID. For example, a layout lacking only label_version reports that
    // name, since app_logo and input_pin_code were found before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
