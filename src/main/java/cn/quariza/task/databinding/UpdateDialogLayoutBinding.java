/*
 * Binds the views of the update dialog layout to typed fields so callers can reach them without
 * repeated lookups. The inflate methods build the view tree from the layout resource and pass the
 * root to bind. bind looks up six required children by id, casts the root to RelativeLayout and
 * returns an object that holds these references. If any child is absent, bind throws instead of
 * returning a partly filled binding.
 */
package cn.quariza.task.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.quariza.task.R;

public final class UpdateDialogLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView content;

    @NonNull
    public final TextView fixedTitle;

    @NonNull
    public final Button ignoreButton;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView title;

    @NonNull
    public final Button updateButton;

    private UpdateDialogLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView content,
                                      @NonNull TextView fixedTitle, @NonNull Button ignoreButton,
                                      @NonNull ImageView imageView, @NonNull TextView title,
                                      @NonNull Button updateButton) {
        this.rootView = rootView;
        this.content = content;
        this.fixedTitle = fixedTitle;
        this.ignoreButton = ignoreButton;
        this.imageView = imageView;
        this.title = title;
        this.updateButton = updateButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpdateDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so no parent layout params are applied and the view is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UpdateDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the view by hand, so the returned
        // value is the layout root itself, which bind needs, rather than the parent.
        View root = inflater.inflate(R.layout.update_dialog_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpdateDialogLayoutBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view so its id can be reported.
        int id;
        // Each step stores its id in id before searching, so after a break id names the view that
        // failed. For example, if content and fixed_title are found but ignore_button is not, id
        // is R.id.ignore_button and the message carries that resource name.
        missingId: {
            id = R.id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.fixed_title;
            TextView fixedTitle = ViewBindings.findChildViewById(rootView, id);
            if (fixedTitle == null) {
                break missingId;
            }

            id = R.id.ignore_button;
            Button ignoreButton = ViewBindings.findChildViewById(rootView, id);
            if (ignoreButton == null) {
                break missingId;
            }

            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.update_button;
            Button updateButton = ViewBindings.findChildViewById(rootView, id);
            if (updateButton == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a RelativeLayout; any other root
            // type raises ClassCastException here.
            return new UpdateDialogLayoutBinding((RelativeLayout) rootView, content, fixedTitle,
                    ignoreButton, imageView, title, updateButton);
        }
        // getResourceName turns the numeric id into its readable package:type/name form for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
