/*
 * Binds the activity_h5 layout, holding its root ConstraintLayout, a toolbar and a web view. The
 * inflate methods create the view tree and pass it to bind, which looks up each required child by
 * ID in a fixed order. If a child is missing, bind throws a NullPointerException naming the first
 * missing ID.
 */
package cn.quariza.task.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.quariza.task.R;

/**
 * Binding class for layout {@code R.layout.activity_h5}. Views declared in the layout are bound
 * as fields.
 */
public final class ActivityH5Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar h5Toolbar;

  @NonNull
  public final WebView h5WebView;

  private ActivityH5Binding(@NonNull ConstraintLayout rootView, @NonNull Toolbar h5Toolbar,
      @NonNull WebView h5WebView) {
    this.rootView = rootView;
    this.h5Toolbar = h5Toolbar;
    this.h5WebView = h5WebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityH5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityH5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and then adds the view manually. If attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_h5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityH5Binding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path. At that point id
    // still holds the ID that was being searched, so the message names that view.
    missingId: {
      id = R.id.h5_toolbar;
      Toolbar h5Toolbar = ViewBindings.findChildViewById(rootView, id);
      if (h5Toolbar == null) {
        break missingId;
      }

      id = R.id.h5_web_view;
      WebView h5WebView = ViewBindings.findChildViewById(rootView, id);
      if (h5WebView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityH5Binding((ConstraintLayout) rootView, h5Toolbar, h5WebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
