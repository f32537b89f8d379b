/*
 * View binding for the audio list layout, exposing its root ConstraintLayout, a RecyclerView, and
 * a toolbar with three title views. Each inflate overload inflates the layout unattached, adds it
 * to the parent if asked, and passes the root to bind. bind looks up every child by ID and builds
 * the binding only when all of them are found; otherwise it throws naming the first view it could
 * not find.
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

public final class ActivityGaAudioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rippleAudioRV;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarCenterTitle;

  @NonNull
  public final TextView toolbarLeftTitle;

  @NonNull
  public final TextView toolbarRightTitle;

  private ActivityGaAudioBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rippleAudioRV, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarCenterTitle, @NonNull TextView toolbarLeftTitle,
      @NonNull TextView toolbarRightTitle) {
    this.rootView = rootView;
    this.rippleAudioRV = rippleAudioRV;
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
  public static ActivityGaAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGaAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned view is its own root; a non-null parent is
    // required when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ga_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGaAudioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the ID in id before the lookup, so a break leaves id pointing at the
    // missing view; lookups run in this order, and the first missing one is the one reported.
    missingId: {
      id = R.id.rippleAudioRV;
      RecyclerView rippleAudioRV = rootView.findViewById(id);
      if (rippleAudioRV == null) {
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

      // The root cast comes only after every lookup succeeds, and throws ClassCastException if the
      // top element is not a ConstraintLayout.
      return new ActivityGaAudioBinding((ConstraintLayout) rootView, rippleAudioRV, toolbar,
          toolbarCenterTitle, toolbarLeftTitle, toolbarRightTitle);
    }
    // getResourceName turns the numeric ID into its full resource name for the message, so the
    // error names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
