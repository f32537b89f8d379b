/*
 * Binds one folder list item: a RelativeLayout root with a GAImageView icon and two texts for the
 * folder name and count. inflate creates the row, optionally adds it to a parent, and passes it to
 * bind. bind resolves the three children by id and throws, naming the first one missing.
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

public final class GaItemFolderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The binding itself writes no text into this view.
   */
  @NonNull
  public final TextView rippleFolderCount;

  @NonNull
  public final GAImageView rippleFolderIcon;

  @NonNull
  public final TextView rippleFolderName;

  private GaItemFolderLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView rippleFolderCount, @NonNull GAImageView rippleFolderIcon,
      @NonNull TextView rippleFolderName) {
    this.rootView = rootView;
    this.rippleFolderCount = rippleFolderCount;
    this.rippleFolderIcon = rippleFolderIcon;
    this.rippleFolderName = rippleFolderName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GaItemFolderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GaItemFolderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the row take layout parameters from that parent while staying
    // detached unless attachToParent asks otherwise.
    View root = inflater.inflate(R.layout.ga_item_folder_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GaItemFolderLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run count, icon, name. If only rippleFolderName is missing, both earlier lookups
      // succeed and id holds R.id.rippleFolderName when the block is left.
      id = R.id.rippleFolderCount;
      TextView rippleFolderCount = rootView.findViewById(id);
      if (rippleFolderCount == null) {
        break missingId;
      }

      id = R.id.rippleFolderIcon;
      GAImageView rippleFolderIcon = rootView.findViewById(id);
      if (rippleFolderIcon == null) {
        break missingId;
      }

      id = R.id.rippleFolderName;
      TextView rippleFolderName = rootView.findViewById(id);
      if (rippleFolderName == null) {
        break missingId;
      }

      return new GaItemFolderLayoutBinding((RelativeLayout) rootView, rippleFolderCount,
          rippleFolderIcon, rippleFolderName);
    }
    // getResourceName turns the int id into the resource's name, so the exception text names the
    // view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
