/*
 * Binds one audio list item. Its RelativeLayout root holds title, subtitle and duration texts, a
 * GAImageView icon, an inner item layout, and a check area with separate checked and unchecked
 * texts. inflate takes an optional parent so the row gets that parent's layout parameters, and
 * bind looks up all eight children by id before building the instance. A missing child aborts with
 * NullPointerException naming its resource, so a returned binding always has every field set.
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

public final class GaItemAudioLayoutBinding implements ViewBinding {
  /**
   * Holds the same RelativeLayout object that bind received; getRoot() returns it typed as
   * RelativeLayout rather than as a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * audioItemCheck and audioItemUnCheck are two distinct views found under separate ids. This
   * class does not switch between them; it only exposes both.
   */
  @NonNull
  public final TextView audioItemCheck;

  @NonNull
  public final RelativeLayout audioItemCheckLayout;

  @NonNull
  public final TextView audioItemDuration;

  @NonNull
  public final GAImageView audioItemIcon;

  @NonNull
  public final RelativeLayout audioItemLayout;

  @NonNull
  public final TextView audioItemSubTitle;

  @NonNull
  public final TextView audioItemTitle;

  @NonNull
  public final TextView audioItemUnCheck;

  private GaItemAudioLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView audioItemCheck, @NonNull RelativeLayout audioItemCheckLayout,
      @NonNull TextView audioItemDuration, @NonNull GAImageView audioItemIcon,
      @NonNull RelativeLayout audioItemLayout, @NonNull TextView audioItemSubTitle,
      @NonNull TextView audioItemTitle, @NonNull TextView audioItemUnCheck) {
    this.rootView = rootView;
    this.audioItemCheck = audioItemCheck;
    this.audioItemCheckLayout = audioItemCheckLayout;
    this.audioItemDuration = audioItemDuration;
    this.audioItemIcon = audioItemIcon;
    this.audioItemLayout = audioItemLayout;
    this.audioItemSubTitle = audioItemSubTitle;
    this.audioItemTitle = audioItemTitle;
    this.audioItemUnCheck = audioItemUnCheck;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GaItemAudioLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GaItemAudioLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. When attachToParent is true the root is added with
    // addView afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.ga_item_audio_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GaItemAudioLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Eight lookups run in declared order and the first null one wins. If audioItemIcon and
      // audioItemTitle are both absent, the error names audioItemIcon, the fourth lookup.
      id = R.id.audioItemCheck;
      TextView audioItemCheck = rootView.findViewById(id);
      if (audioItemCheck == null) {
        break missingId;
      }

      id = R.id.audioItemCheckLayout;
      RelativeLayout audioItemCheckLayout = rootView.findViewById(id);
      if (audioItemCheckLayout == null) {
        break missingId;
      }

      id = R.id.audioItemDuration;
      TextView audioItemDuration = rootView.findViewById(id);
      if (audioItemDuration == null) {
        break missingId;
      }

      id = R.id.audioItemIcon;
      GAImageView audioItemIcon = rootView.findViewById(id);
      if (audioItemIcon == null) {
        break missingId;
      }

      id = R.id.audioItemLayout;
      RelativeLayout audioItemLayout = rootView.findViewById(id);
      if (audioItemLayout == null) {
        break missingId;
      }

      id = R.id.audioItemSubTitle;
      TextView audioItemSubTitle = rootView.findViewById(id);
      if (audioItemSubTitle == null) {
        break missingId;
      }

      id = R.id.audioItemTitle;
      TextView audioItemTitle = rootView.findViewById(id);
      if (audioItemTitle == null) {
        break missingId;
      }

      id = R.id.audioItemUnCheck;
      TextView audioItemUnCheck = rootView.findViewById(id);
      if (audioItemUnCheck == null) {
        break missingId;
      }

      // Casting to RelativeLayout assumes the layout's root element is one; the lookups above
      // would succeed with any View type as the root.
      return new GaItemAudioLayoutBinding((RelativeLayout) rootView, audioItemCheck,
          audioItemCheckLayout, audioItemDuration, audioItemIcon, audioItemLayout, audioItemSubTitle,
          audioItemTitle, audioItemUnCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
