/*
 * A two-button message dialog whose body text and button labels are set through setters and
 * applied when the view is created. Both buttons first notify the optional OnButtonClickListener
 * and then dismiss the dialog. onCreate reads content and the labels only once, so the setters
 * must be called before the first show. Later changes do not reach the views.
 */
package com.priberix.outergopos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priberix.outergopos.R;

/**
 * @Description 自定义通用弹框
 */
public class CommDialog extends BaseDialog implements OnClickListener {

  private TextView comfirmText;
  private TextView leftButton;
  private TextView rightButton;
  private OnButtonClickListener onButtonClickListener;
  private String leftButtonText;
  private String rightButtonText;

  private String content;

  public CommDialog(@NonNull Context context) {
    super(context);
  }

  /**
   * Wires both buttons. It is called from onCreate only after the views are found, since both
   * fields are null before that.
   */
  private void initDialog() {
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is optional: with none set, a tap just closes the dialog.
        if (onButtonClickListener != null) {
          onButtonClickListener.leftButton();
        }
        dismiss();
      }
    });

    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onButtonClickListener != null) {
          onButtonClickListener.rightButton();
        }
        dismiss();
      }
    });

  }

  @Override
  public void hide() {
    super.hide();
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_comm);

    comfirmText = findViewById(R.id.tv_content);
    comfirmText.setText(content);

    leftButton = findViewById(R.id.comfrim_left_button);
    // An empty or null label leaves the button text that the layout defines.
    if (!TextUtils.isEmpty(leftButtonText)) {
      leftButton.setText(leftButtonText);
    }
    rightButton = findViewById(R.id.comfrim_right_button);
    if (!TextUtils.isEmpty(rightButtonText)) {
      rightButton.setText(rightButtonText);
    }
    initDialog();

  }


  public void setContent(String content) {
    this.content = content;
  }

  public void setLeftButtonText(String leftButtonText) {
    this.leftButtonText = leftButtonText;
  }

  public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
    this.onButtonClickListener = onButtonClickListener;
  }

  public void setRightButtonText(String rightButtonText) {
    this.rightButtonText = rightButtonText;
  }

  /**
   * Callback for the two buttons. The dialog dismisses itself right after either method returns.
   */
  public interface OnButtonClickListener {

    void leftButton();

    void rightButton();
  }

}
