/*
 * Binds the video-preview layout, whose ConstraintLayout root holds a single
 * StandardGSYVideoPlayer from the GSYVideoPlayer library, found by id. bind returns the binding
 * when that player view is present and otherwise throws NullPointerException naming the missing
 * id.
 */
package com.priberix.media.picker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.priberix.media.picker.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public final class ActivityGaVideoPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The player widget itself; this binding only exposes it and starts no playback.
   */
  @NonNull
  public final StandardGSYVideoPlayer videoPreview;

  private ActivityGaVideoPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull StandardGSYVideoPlayer videoPreview) {
    this.rootView = rootView;
    this.videoPreview = videoPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGaVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGaVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root can be added to parent only when attachToParent is
    // true; that case needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_ga_video_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGaVideoPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // With one view to look up, the labeled block has a single exit: the player is missing, and
      // id already holds R.id.videoPreview for the message.
      id = R.id.videoPreview;
      StandardGSYVideoPlayer videoPreview = rootView.findViewById(id);
      if (videoPreview == null) {
        break missingId;
      }

      return new ActivityGaVideoPreviewBinding((ConstraintLayout) rootView, videoPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
