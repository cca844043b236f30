/*
 * Binds the fragment_keyboard_input layout to an object whose final fields hold its
 * ConstraintLayout root and five required views. Both inflate overloads lead to bind. bind checks
 * each id in a fixed order, then either returns a new binding or throws a NullPointerException
 * naming the first id that has no matching view.
 */
package com.norvolin.contamination.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norvolin.contamination.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentKeyboardInputBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final Button cancelButton;

  /**
   * Input edit box - where the user inputs the data
   */
  @NonNull
  public final TextInputEditText keyboardInputEditText;

  @NonNull
  public final TextInputLayout keyboardInputWrapper;

  @NonNull
  public final LinearLayout linearLayout;

  private FragmentKeyboardInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button acceptButton, @NonNull Button cancelButton,
      @NonNull TextInputEditText keyboardInputEditText,
      @NonNull TextInputLayout keyboardInputWrapper, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.cancelButton = cancelButton;
    this.keyboardInputEditText = keyboardInputEditText;
    this.keyboardInputWrapper = keyboardInputWrapper;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKeyboardInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKeyboardInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // done separately, and a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_keyboard_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKeyboardInputBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so that a missing view can be reported by name.
    int id;
    // Each break leaves id set to the lookup that returned null, which the code after the block
    // turns into a resource name.
    missingId: {
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.keyboardInputEditText;
      // The TextInputEditText type is checked when the lookup returns, so a plain EditText under
      // this id would throw ClassCastException rather than break.
      TextInputEditText keyboardInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (keyboardInputEditText == null) {
        break missingId;
      }

      id = R.id.keyboardInputWrapper;
      TextInputLayout keyboardInputWrapper = ViewBindings.findChildViewById(rootView, id);
      if (keyboardInputWrapper == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new FragmentKeyboardInputBinding((ConstraintLayout) rootView, acceptButton,
          cancelButton, keyboardInputEditText, keyboardInputWrapper, linearLayout);
    }
    // For example, if acceptButton and cancelButton exist but keyboardInputEditText does not, id
    // still holds R.id.keyboardInputEditText and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
