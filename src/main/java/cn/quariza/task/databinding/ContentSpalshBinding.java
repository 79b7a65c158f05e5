/*
 * Binds the content_spalsh layout, which exposes no child views, only its ConstraintLayout root.
 * inflate creates the view and hands it to bind, which does no ID lookups.
 */
package cn.quariza.task.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.quariza.task.R;

/**
 * Binding class for layout {@code R.layout.content_spalsh}.
 */
public final class ContentSpalshBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentSpalshBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSpalshBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSpalshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_spalsh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSpalshBinding bind(@NonNull View rootView) {
    // With no children to look up, the only check is a null root, reported as a
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Succeeds for any non-null view whose type is ConstraintLayout; any other type throws
    // ClassCastException.
    return new ContentSpalshBinding((ConstraintLayout) rootView);
  }
}
