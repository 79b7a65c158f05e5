/*
 * Binds the exo_player_control_view layout, a LinearLayout holding eleven playback controls. These
 * are the duration and position texts, the time bar, a play/pause container, and seven image
 * buttons: fast-forward, fullscreen, next, pause, play, previous and rewind. inflate creates the
 * view tree and hands it to bind. bind looks up every control by ID in a fixed order and builds
 * the binding only when all eleven are found. If any is missing, it throws a NullPointerException
 * naming the first ID not found, so a layout variant must keep every one of these IDs.
 */
package cn.quariza.task.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.quariza.task.R;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * Binding class for layout {@code R.layout.exo_player_control_view}. Views declared in the
 * layout are bound as fields.
 */
public final class ExoPlayerControlViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoFfwd;

  @NonNull
  public final ImageButton exoFullscreen;

  @NonNull
  public final ImageButton exoNext;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  /**
   * FrameLayout that wraps the play and pause buttons.
   */
  @NonNull
  public final FrameLayout exoPlayPauseContainer;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final ImageButton exoPrev;

  /**
   * Bound as ExoPlayer's DefaultTimeBar, so the view with this ID must be that class or a
   * subclass.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton exoRew;

  /**
   * Private; instances come only from bind, after every lookup has returned a non-null view.
   */
  private ExoPlayerControlViewBinding(@NonNull LinearLayout rootView, @NonNull TextView exoDuration,
      @NonNull ImageButton exoFfwd, @NonNull ImageButton exoFullscreen,
      @NonNull ImageButton exoNext, @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay,
      @NonNull FrameLayout exoPlayPauseContainer, @NonNull TextView exoPosition,
      @NonNull ImageButton exoPrev, @NonNull DefaultTimeBar exoProgress,
      @NonNull ImageButton exoRew) {
    this.rootView = rootView;
    this.exoDuration = exoDuration;
    this.exoFfwd = exoFfwd;
    this.exoFullscreen = exoFullscreen;
    this.exoNext = exoNext;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPlayPauseContainer = exoPlayPauseContainer;
    this.exoPosition = exoPosition;
    this.exoPrev = exoPrev;
    this.exoProgress = exoProgress;
    this.exoRew = exoRew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExoPlayerControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoPlayerControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and then attaches manually when asked. Passing attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.exo_player_control_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoPlayerControlViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first. A break out of this block therefore leaves id at the control that
    // was not found, for example exo_play if the play button is missing.
    missingId: {
      id = R.id.exo_duration;
      // Lookups run in the same order as the constructor's parameters. Only the first missing
      // control is reported, so a layout lacking several IDs needs several runs to find them all.
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_ffwd;
      ImageButton exoFfwd = ViewBindings.findChildViewById(rootView, id);
      if (exoFfwd == null) {
        break missingId;
      }

      id = R.id.exo_fullscreen;
      ImageButton exoFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (exoFullscreen == null) {
        break missingId;
      }

      id = R.id.exo_next;
      ImageButton exoNext = ViewBindings.findChildViewById(rootView, id);
      if (exoNext == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_play_pause_container;
      FrameLayout exoPlayPauseContainer = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPauseContainer == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_prev;
      ImageButton exoPrev = ViewBindings.findChildViewById(rootView, id);
      if (exoPrev == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.exo_rew;
      ImageButton exoRew = ViewBindings.findChildViewById(rootView, id);
      if (exoRew == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. The arguments must stay in the
      // constructor's parameter order, because several of them share the ImageButton type and a
      // swap would still compile.
      return new ExoPlayerControlViewBinding((LinearLayout) rootView, exoDuration, exoFfwd,
          exoFullscreen, exoNext, exoPause, exoPlay, exoPlayPauseContainer, exoPosition, exoPrev,
          exoProgress, exoRew);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
