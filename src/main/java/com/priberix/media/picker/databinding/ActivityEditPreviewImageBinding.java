/*
 * View binding for the edit-preview layout, whose root is a ConstraintLayout and which exposes no
 * child views. The layout is inflated unattached, added to the parent only when asked, then passed
 * to bind, which wraps the root.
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

public final class ActivityEditPreviewImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityEditPreviewImageBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditPreviewImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditPreviewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself rather than the parent, which bind
    // needs; when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_edit_preview_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditPreviewImageBinding bind(@NonNull View rootView) {
    // A null root is rejected here with a NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a ConstraintLayout.
    return new ActivityEditPreviewImageBinding((ConstraintLayout) rootView);
  }
}
