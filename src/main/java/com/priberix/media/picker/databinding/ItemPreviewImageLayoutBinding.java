/*
 * Inflates the image-preview layout and binds its root RelativeLayout and one PhotoView child
 * found by id. The inflate overloads create the tree unattached, can add it to a parent, then call
 * bind. bind throws a NullPointerException naming the id when the PhotoView is absent.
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
import com.priberix.media.picker.view.photoview.PhotoView;

public final class ItemPreviewImageLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PhotoView photoPreview;

  private ItemPreviewImageLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull PhotoView photoPreview) {
    this.rootView = rootView;
    this.photoPreview = photoPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreviewImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreviewImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the inflated root itself. A true flag with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_preview_image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreviewImageLayoutBinding bind(@NonNull View rootView) {
    // The lookup stores its id so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.photoPreview;
      PhotoView photoPreview = (PhotoView) rootView.findViewById(id);
      if (photoPreview == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a root that is not a RelativeLayout
      // raises ClassCastException here rather than a missing-view error.
      return new ItemPreviewImageLayoutBinding((RelativeLayout) rootView, photoPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
