/*
 * Binds one image item: a RelativeLayout root containing an inner item layout, a GAImageView, and
 * a check area with separate checked and unchecked texts. bind resolves the five children by id in
 * field order. It either returns a binding with all of them or throws NullPointerException naming
 * the first missing one. inflate is a thin wrapper that creates the tree and optionally attaches
 * it.
 */
package com.priberix.media.picker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priberix.media.picker.R;
import com.priberix.media.picker.view.GAImageView;

public final class GaItemImageLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView imageItemCheck;

  @NonNull
  public final RelativeLayout imageItemCheckLayout;

  /**
   * Custom image view type from this package. findViewById returns it already typed, so callers
   * need no cast.
   */
  @NonNull
  public final GAImageView imageItemIcon;

  @NonNull
  public final RelativeLayout imageItemLayout;

  @NonNull
  public final TextView imageItemUnCheck;

  private GaItemImageLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView imageItemCheck, @NonNull RelativeLayout imageItemCheckLayout,
      @NonNull GAImageView imageItemIcon, @NonNull RelativeLayout imageItemLayout,
      @NonNull TextView imageItemUnCheck) {
    this.rootView = rootView;
    this.imageItemCheck = imageItemCheck;
    this.imageItemCheckLayout = imageItemCheckLayout;
    this.imageItemIcon = imageItemIcon;
    this.imageItemLayout = imageItemLayout;
    this.imageItemUnCheck = imageItemUnCheck;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GaItemImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Parent-less shortcut: the root is neither attached nor given parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GaItemImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below rather than by the inflater, which requires a
    // non-null parent when it is true.
    View root = inflater.inflate(R.layout.ga_item_image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GaItemImageLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup writes id first. When imageItemCheckLayout is absent, the break leaves id at
      // R.id.imageItemCheckLayout and the remaining three lookups never run.
      id = R.id.imageItemCheck;
      TextView imageItemCheck = rootView.findViewById(id);
      if (imageItemCheck == null) {
        break missingId;
      }

      id = R.id.imageItemCheckLayout;
      RelativeLayout imageItemCheckLayout = rootView.findViewById(id);
      if (imageItemCheckLayout == null) {
        break missingId;
      }

      id = R.id.imageItemIcon;
      GAImageView imageItemIcon = rootView.findViewById(id);
      if (imageItemIcon == null) {
        break missingId;
      }

      id = R.id.imageItemLayout;
      RelativeLayout imageItemLayout = rootView.findViewById(id);
      if (imageItemLayout == null) {
        break missingId;
      }

      id = R.id.imageItemUnCheck;
      TextView imageItemUnCheck = rootView.findViewById(id);
      if (imageItemUnCheck == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast then requires the root to be a
      // RelativeLayout.
      return new GaItemImageLayoutBinding((RelativeLayout) rootView, imageItemCheck,
          imageItemCheckLayout, imageItemIcon, imageItemLayout, imageItemUnCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
