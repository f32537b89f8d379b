/*
 * A two-button confirmation dialog whose body text is fixed in the constructor and shown when the
 * view is created. Each button only forwards its tap to the optional OnButtonClickListener. Unlike
 * in CommDialog, neither button closes the dialog, so the listener is responsible for dismissing
 * it.
 */
package com.priberix.outergopos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priberix.outergopos.R;

/**
 * @Description 自定义通用弹框
 */
public class ConfirmDialog extends BaseDialog implements OnClickListener {

  private TextView comfirmText;
  private TextView leftButton;
  private TextView rightButton;
  private OnButtonClickListener onButtonClickListener;
  String content;

  /**
   * The content is the text shown in the body of the dialog.
   */
  public ConfirmDialog(@NonNull Context context, String content) {
    super(context);
    this.content = content;
  }

  private void initDialog() {
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onButtonClickListener != null) {
          onButtonClickListener.leftButton();
        }
      }
    });

    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onButtonClickListener != null) {
          onButtonClickListener.rightButton();
        }
      }
    });

  }

  @Override
  public void hide() {
    super.hide();
  }

  @Override
  public void onClick(View v) {
    v.getId();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_confirm);
    comfirmText = findViewById(R.id.comfrim_text);
    leftButton = findViewById(R.id.comfrim_left_button);
    rightButton = findViewById(R.id.comfrim_right_button);

    // A null content gives an empty text view.
    comfirmText.setText(content);

    initDialog();

  }

  public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
    this.onButtonClickListener = onButtonClickListener;
  }

  /**
   * Left and right button callbacks. They run on every tap and nothing dismisses the dialog in
   * between, so repeated taps call them again.
   */
  public interface OnButtonClickListener {

    void leftButton();

    void rightButton();
  }

}
