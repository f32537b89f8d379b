/*
 * Binds the video-picker screen layout: a RecyclerView and a Toolbar with left, center and right
 * title texts, all found by id under a ConstraintLayout root. inflate creates the tree without
 * attaching it, optionally adds it to a parent, and passes it to bind. bind returns a fully
 * populated instance or throws, naming the first view that is missing.
 */
package com.priberix.media.picker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.priberix.media.picker.R;

public final class ActivityGaVideoPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * List view for the videos on this screen. This class sets no adapter or layout manager on it;
   * whoever holds the binding must do that.
   */
  @NonNull
  public final RecyclerView rippleVideoRV;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarCenterTitle;

  @NonNull
  public final TextView toolbarLeftTitle;

  @NonNull
  public final TextView toolbarRightTitle;

  private ActivityGaVideoPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rippleVideoRV, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarCenterTitle, @NonNull TextView toolbarLeftTitle,
      @NonNull TextView toolbarRightTitle) {
    this.rootView = rootView;
    this.rippleVideoRV = rippleVideoRV;
    this.toolbar = toolbar;
    this.toolbarCenterTitle = toolbarCenterTitle;
    this.toolbarLeftTitle = toolbarLeftTitle;
    this.toolbarRightTitle = toolbarRightTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGaVideoPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the root gets no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGaVideoPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ga_video_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGaVideoPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null. A layout lacking both
      // toolbarLeftTitle and toolbarRightTitle therefore reports only toolbarLeftTitle.
      id = R.id.rippleVideoRV;
      RecyclerView rippleVideoRV = rootView.findViewById(id);
      if (rippleVideoRV == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarCenterTitle;
      TextView toolbarCenterTitle = rootView.findViewById(id);
      if (toolbarCenterTitle == null) {
        break missingId;
      }

      id = R.id.toolbarLeftTitle;
      TextView toolbarLeftTitle = rootView.findViewById(id);
      if (toolbarLeftTitle == null) {
        break missingId;
      }

      id = R.id.toolbarRightTitle;
      TextView toolbarRightTitle = rootView.findViewById(id);
      if (toolbarRightTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when all
      // children were found.
      return new ActivityGaVideoPickerBinding((ConstraintLayout) rootView, rippleVideoRV, toolbar,
          toolbarCenterTitle, toolbarLeftTitle, toolbarRightTitle);
    }
    // This is reached only through break, so id holds the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
