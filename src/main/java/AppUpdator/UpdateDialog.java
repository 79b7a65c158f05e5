/*
 * A Builder collects the context, the two texts and the two click listeners, and build hands them
 * to the private constructor, which copies them into final fields. createDialogView inflates the
 * layout binding, fills it and returns its root. setProgress writes into that binding, so it works
 * only after createDialogView has run. Builder fields left unset reach the view setters as null.
 */
package AppUpdator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.quariza.task.databinding.UpdateDialogLayoutBinding;

/**
 * The update dialog's view: the version as title, the notes as content, and the update and ignore
 * buttons, which call their listeners.
 */
public class UpdateDialog {
    private final Context context;
    private final String title;
    private final String content;
    private final View.OnClickListener onUpdate;
    private final View.OnClickListener onIgnore;
    /**
     * Set only by createDialogView, and replaced on each call, so setProgress reaches the newest
     * view.
     */
    private UpdateDialogLayoutBinding binding;

    private UpdateDialog(Builder builder) {
        context = builder.context;
        title = builder.title;
        content = builder.content;
        onUpdate = builder.onUpdate;
        onIgnore = builder.onIgnore;
    }

    public View createDialogView() {
        binding = UpdateDialogLayoutBinding.inflate(LayoutInflater.from(context));
        binding.title.setText(title);
        binding.content.setText(content);
        binding.updateButton.setOnClickListener(onUpdate);
        binding.ignoreButton.setOnClickListener(onIgnore);
        return binding.getRoot();
    }

    // shows the download's percentage on the update button
    public void setProgress(int progress) {
        // Example: 42 shows "42%". The value is written as given, with no clamping to 0 to 100.
        binding.updateButton.setText(progress + "%");
    }

    /**
     * Each setter returns this so calls chain. The context is the only value taken in the
     * constructor, and the rest may be left unset.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private View.OnClickListener onUpdate;
        private View.OnClickListener onIgnore;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnUpdate(View.OnClickListener onUpdate) {
            this.onUpdate = onUpdate;
            return this;
        }

        public Builder setOnIgnore(View.OnClickListener onIgnore) {
            this.onIgnore = onIgnore;
            return this;
        }

        /**
         * Each build copies the builder's current values, so setter calls made later do not change
         * dialogs already built.
         */
        public UpdateDialog build() {
            return new UpdateDialog(this);
        }
    }
}
