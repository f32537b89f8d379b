/*
 * View binding for the image preview layout, exposing the root ConstraintLayout and its children:
 * a confirmation panel with title, description, cancel and confirm views, a check mark, a toolbar
 * with titles and a right icon, and a HackyViewPager. inflate creates the layout unattached, adds
 * it to the parent on request, and passes the root to bind. bind finds the children by ID in a
 * fixed order and builds the binding only when all are present; the first missing view stops the
 * search and is named in a NullPointerException.
 */
package com.priberix.media.picker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.priberix.media.picker.R;
import com.priberix.media.picker.view.photoview.HackyViewPager;

public final class ActivityGaPreviewImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout confirmShape;

  @NonNull
  public final TextView dialogCancel;

  @NonNull
  public final TextView dialogConfirm;

  @NonNull
  public final TextView imageItemCheck;

  /**
   * Holds the same object as rootView, since bind uses the root itself for this field.
   */
  @NonNull
  public final ConstraintLayout previewLayoutParent;

  @NonNull
  public final TextView textDialogDesc;

  @NonNull
  public final TextView textDialogTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarCenterTitle;

  @NonNull
  public final TextView toolbarLeftTitle;

  @NonNull
  public final ImageView toolbarRightIcon;

  @NonNull
  public final TextView toolbarRightTitle;

  @NonNull
  public final HackyViewPager viewPager;

  private ActivityGaPreviewImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout confirmShape, @NonNull TextView dialogCancel,
      @NonNull TextView dialogConfirm, @NonNull TextView imageItemCheck,
      @NonNull ConstraintLayout previewLayoutParent, @NonNull TextView textDialogDesc,
      @NonNull TextView textDialogTitle, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarCenterTitle, @NonNull TextView toolbarLeftTitle,
      @NonNull ImageView toolbarRightIcon, @NonNull TextView toolbarRightTitle,
      @NonNull HackyViewPager viewPager) {
    this.rootView = rootView;
    this.confirmShape = confirmShape;
    this.dialogCancel = dialogCancel;
    this.dialogConfirm = dialogConfirm;
    this.imageItemCheck = imageItemCheck;
    this.previewLayoutParent = previewLayoutParent;
    this.textDialogDesc = textDialogDesc;
    this.textDialogTitle = textDialogTitle;
    this.toolbar = toolbar;
    this.toolbarCenterTitle = toolbarCenterTitle;
    this.toolbarLeftTitle = toolbarLeftTitle;
    this.toolbarRightIcon = toolbarRightIcon;
    this.toolbarRightTitle = toolbarRightTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGaPreviewImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGaPreviewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_ga_preview_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGaPreviewImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id takes each view's ID before its lookup, so a break leaves it on the first view that was
    // not found; later views are not searched.
    missingId: {
      id = R.id.confirmShape;
      RelativeLayout confirmShape = rootView.findViewById(id);
      if (confirmShape == null) {
        break missingId;
      }

      id = R.id.dialogCancel;
      TextView dialogCancel = rootView.findViewById(id);
      if (dialogCancel == null) {
        break missingId;
      }

      id = R.id.dialogConfirm;
      TextView dialogConfirm = rootView.findViewById(id);
      if (dialogConfirm == null) {
        break missingId;
      }

      id = R.id.imageItemCheck;
      TextView imageItemCheck = rootView.findViewById(id);
      if (imageItemCheck == null) {
        break missingId;
      }

      // The root is itself the preview parent, so no lookup or null check is done; this cast runs
      // before the remaining lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException before any of the later views are checked.
      ConstraintLayout previewLayoutParent = (ConstraintLayout) rootView;

      // The dialog text IDs use underscores in the layout but map to camelCase fields; a changed
      // ID name in the layout must match here or bind will throw.
      id = R.id.text_dialog_desc;
      TextView textDialogDesc = rootView.findViewById(id);
      if (textDialogDesc == null) {
        break missingId;
      }

      id = R.id.text_dialog_title;
      TextView textDialogTitle = rootView.findViewById(id);
      if (textDialogTitle == null) {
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

      id = R.id.toolbarRightIcon;
      ImageView toolbarRightIcon = rootView.findViewById(id);
      if (toolbarRightIcon == null) {
        break missingId;
      }

      id = R.id.toolbarRightTitle;
      TextView toolbarRightTitle = rootView.findViewById(id);
      if (toolbarRightTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      HackyViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all twelve looked-up views exist; rootView is passed both as the root
      // and, through previewLayoutParent, again as a child field.
      return new ActivityGaPreviewImageBinding((ConstraintLayout) rootView, confirmShape,
          dialogCancel, dialogConfirm, imageItemCheck, previewLayoutParent, textDialogDesc,
          textDialogTitle, toolbar, toolbarCenterTitle, toolbarLeftTitle, toolbarRightIcon,
          toolbarRightTitle, viewPager);
    }
    // Turns the numeric ID into its resource name so the exception message names the missing view
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
