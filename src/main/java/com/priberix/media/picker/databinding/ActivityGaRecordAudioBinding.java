/*
 * Binds the record-audio screen layout to typed fields. inflate builds the view tree and hands it
 * to bind, which looks up two buttons, a status text, an AudioView, a Toolbar and three toolbar
 * title texts by id. bind either returns an instance holding all eight views or throws, so every
 * public field is set once and is never null afterwards. Callers use getRoot() as the content view
 * and reach the children through the fields.
 */
package com.priberix.media.picker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.priberix.media.picker.R;
import com.priberix.media.picker.view.AudioView;

public final class ActivityGaRecordAudioBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot(). bind casts the view it is given to
   * ConstraintLayout, so a different root type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button audioRecord;

  @NonNull
  public final TextView audioState;

  @NonNull
  public final AudioView audioView;

  @NonNull
  public final Button stopRecord;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarCenterTitle;

  @NonNull
  public final TextView toolbarLeftTitle;

  @NonNull
  public final TextView toolbarRightTitle;

  /**
   * Only bind calls this, after every lookup has succeeded, which is what lets the fields be
   * declared non-null.
   */
  private ActivityGaRecordAudioBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button audioRecord, @NonNull TextView audioState, @NonNull AudioView audioView,
      @NonNull Button stopRecord, @NonNull Toolbar toolbar, @NonNull TextView toolbarCenterTitle,
      @NonNull TextView toolbarLeftTitle, @NonNull TextView toolbarRightTitle) {
    this.rootView = rootView;
    this.audioRecord = audioRecord;
    this.audioState = audioState;
    this.audioView = audioView;
    this.stopRecord = stopRecord;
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
  public static ActivityGaRecordAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGaRecordAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false but still passing the parent lets the root take layout
    // parameters from that parent without being added yet; adding happens below only on request.
    View root = inflater.inflate(R.layout.activity_ga_record_audio, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true, otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGaRecordAudioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is overwritten before each lookup, so when a lookup returns null and breaks out of the
      // block, id still holds the id that failed. For example, if audioState is absent, the
      // message names audioState rather than audioRecord.
      id = R.id.audioRecord;
      Button audioRecord = rootView.findViewById(id);
      if (audioRecord == null) {
        break missingId;
      }

      id = R.id.audioState;
      TextView audioState = rootView.findViewById(id);
      if (audioState == null) {
        break missingId;
      }

      id = R.id.audioView;
      AudioView audioView = rootView.findViewById(id);
      if (audioView == null) {
        break missingId;
      }

      id = R.id.stopRecord;
      Button stopRecord = rootView.findViewById(id);
      if (stopRecord == null) {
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

      return new ActivityGaRecordAudioBinding((ConstraintLayout) rootView, audioRecord, audioState,
          audioView, stopRecord, toolbar, toolbarCenterTitle, toolbarLeftTitle, toolbarRightTitle);
    }
    // getResourceName turns the numeric id back into a readable resource name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
