/*
 * View binding for the image picker layout, exposing its root ConstraintLayout, a folder
 * RecyclerView, a folder TextView, an image RecyclerView, and a toolbar with three title views.
 * inflate creates the layout unattached, adds it to the parent if asked, and passes the root to
 * bind. bind looks up each of the seven children by ID in a fixed order, building the binding only
 * when every one is found and otherwise throwing with the name of the first missing view.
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

public final class ActivityGaImagePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rippleFolderRV;

  @NonNull
  public final TextView rippleFolderShape;

  @NonNull
  public final RecyclerView rippleImageRV;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarCenterTitle;

  @NonNull
  public final TextView toolbarLeftTitle;

  @NonNull
  public final TextView toolbarRightTitle;

  private ActivityGaImagePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rippleFolderRV, @NonNull TextView rippleFolderShape,
      @NonNull RecyclerView rippleImageRV, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarCenterTitle, @NonNull TextView toolbarLeftTitle,
      @NonNull TextView toolbarRightTitle) {
    this.rootView = rootView;
    this.rippleFolderRV = rippleFolderRV;
    this.rippleFolderShape = rippleFolderShape;
    this.rippleImageRV = rippleImageRV;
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
  public static ActivityGaImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGaImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so the result is the layout root itself; passing
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_ga_image_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGaImagePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Before each lookup the ID is stored in id, so a break out of this block leaves id on the
    // view that was missing. With seven lookups in order, only the first missing view is reported,
    // even when several are absent.
    missingId: {
      id = R.id.rippleFolderRV;
      RecyclerView rippleFolderRV = rootView.findViewById(id);
      if (rippleFolderRV == null) {
        break missingId;
      }

      id = R.id.rippleFolderShape;
      TextView rippleFolderShape = rootView.findViewById(id);
      if (rippleFolderShape == null) {
        break missingId;
      }

      id = R.id.rippleImageRV;
      RecyclerView rippleImageRV = rootView.findViewById(id);
      if (rippleImageRV == null) {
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

      // Runs only after all seven views are found; the root cast throws ClassCastException if the
      // layout's top element is not a ConstraintLayout.
      return new ActivityGaImagePickerBinding((ConstraintLayout) rootView, rippleFolderRV,
          rippleFolderShape, rippleImageRV, toolbar, toolbarCenterTitle, toolbarLeftTitle,
          toolbarRightTitle);
    }
    // getResourceName turns the numeric ID into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
