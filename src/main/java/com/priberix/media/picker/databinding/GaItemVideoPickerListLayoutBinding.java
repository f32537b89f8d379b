/*
 * Inflates a list-item layout and binds its root RelativeLayout and four child views (two
 * TextViews, a CompatImageView and a nested RelativeLayout) into public final fields. Both inflate
 * overloads build the view tree unattached, can add it to a parent, and hand it to bind. bind
 * looks up each child by id in a fixed order and throws a NullPointerException naming the first id
 * it cannot find.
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
import com.priberix.media.picker.view.CompatImageView;

public final class GaItemVideoPickerListLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself into this field rather than looking it up
   * by id.
   */
  @NonNull
  public final RelativeLayout layoutItemPickerList;

  @NonNull
  public final TextView mnItemDuration;

  @NonNull
  public final CompatImageView mnItemPickerList;

  @NonNull
  public final TextView videoItemCheck;

  @NonNull
  public final RelativeLayout videoItemCheckLayout;

  private GaItemVideoPickerListLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutItemPickerList, @NonNull TextView mnItemDuration,
      @NonNull CompatImageView mnItemPickerList, @NonNull TextView videoItemCheck,
      @NonNull RelativeLayout videoItemCheckLayout) {
    this.rootView = rootView;
    this.layoutItemPickerList = layoutItemPickerList;
    this.mnItemDuration = mnItemDuration;
    this.mnItemPickerList = mnItemPickerList;
    this.videoItemCheck = videoItemCheck;
    this.videoItemCheckLayout = videoItemCheckLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GaItemVideoPickerListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is not attached, and its layout parameters are not resolved
    // against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GaItemVideoPickerListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than the parent. The parent is
    // still passed so layout parameters suit it, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.ga_item_video_picker_list_layout, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GaItemVideoPickerListLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id so a missing view can be reported by resource name.
    int id;
    // A failed lookup breaks out of this block and skips the return, so control reaches the error
    // path with id holding the missing view's id.
    missingId: {
      RelativeLayout layoutItemPickerList = (RelativeLayout) rootView;

      id = R.id.mnItemDuration;
      TextView mnItemDuration = (TextView) rootView.findViewById(id);
      if (mnItemDuration == null) {
        break missingId;
      }

      id = R.id.mnItemPickerList;
      CompatImageView mnItemPickerList = (CompatImageView) rootView.findViewById(id);
      if (mnItemPickerList == null) {
        break missingId;
      }

      id = R.id.videoItemCheck;
      TextView videoItemCheck = (TextView) rootView.findViewById(id);
      if (videoItemCheck == null) {
        break missingId;
      }

      id = R.id.videoItemCheckLayout;
      RelativeLayout videoItemCheckLayout = (RelativeLayout) rootView.findViewById(id);
      if (videoItemCheckLayout == null) {
        break missingId;
      }

      return new GaItemVideoPickerListLayoutBinding((RelativeLayout) rootView,
          layoutItemPickerList, mnItemDuration, mnItemPickerList, videoItemCheck,
          videoItemCheckLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
