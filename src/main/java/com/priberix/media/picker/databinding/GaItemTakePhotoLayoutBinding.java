/*
 * Binds the take-photo item: a RelativeLayout root holding an inner RelativeLayout and a
 * GAImageView, each found by id. bind returns the binding only when both children exist and
 * otherwise throws NullPointerException naming the missing one. inflate builds the tree,
 * optionally adds it to a parent, and passes it to bind.
 */
package com.priberix.media.picker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priberix.media.picker.R;
import com.priberix.media.picker.view.GAImageView;

public final class GaItemTakePhotoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GAImageView rippleTakePhoto;

  /**
   * Looked up by its own id, separately from the root that getRoot() returns.
   */
  @NonNull
  public final RelativeLayout rippleTakePhotoLayout;

  private GaItemTakePhotoLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull GAImageView rippleTakePhoto, @NonNull RelativeLayout rippleTakePhotoLayout) {
    this.rootView = rootView;
    this.rippleTakePhoto = rippleTakePhoto;
    this.rippleTakePhotoLayout = rippleTakePhotoLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GaItemTakePhotoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GaItemTakePhotoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds to parent only when attachToParent is true, so a null parent is
    // allowed only with false.
    View root = inflater.inflate(R.layout.ga_item_take_photo_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GaItemTakePhotoLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // There are two lookups in order. If the image view is missing, the second lookup is skipped
      // and id still holds R.id.rippleTakePhoto.
      id = R.id.rippleTakePhoto;
      GAImageView rippleTakePhoto = rootView.findViewById(id);
      if (rippleTakePhoto == null) {
        break missingId;
      }

      id = R.id.rippleTakePhotoLayout;
      RelativeLayout rippleTakePhotoLayout = rootView.findViewById(id);
      if (rippleTakePhotoLayout == null) {
        break missingId;
      }

      return new GaItemTakePhotoLayoutBinding((RelativeLayout) rootView, rippleTakePhoto,
          rippleTakePhotoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
