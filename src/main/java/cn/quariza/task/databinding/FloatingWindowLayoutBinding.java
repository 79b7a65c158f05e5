/*
 * Binds the floating_window_layout, which exposes no child views, only its LinearLayout root.
 * inflate builds the view and passes it to bind, which performs no ID lookups.
 */
package cn.quariza.task.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.quariza.task.R;

/**
 * Binding class for layout {@code R.layout.floating_window_layout}.
 */
public final class FloatingWindowLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FloatingWindowLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingWindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added to parent only when attachToParent is true; a null parent then
    // fails.
    View root = inflater.inflate(R.layout.floating_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingWindowLayoutBinding bind(@NonNull View rootView) {
    // The only check is for a null root, which is reported as a NullPointerException with the
    // message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-LinearLayout root throws ClassCastException here.
    return new FloatingWindowLayoutBinding((LinearLayout) rootView);
  }
}
