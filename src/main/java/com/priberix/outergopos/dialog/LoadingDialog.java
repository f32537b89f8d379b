/*
 * A spinner dialog for cart steps: an icon rotates continuously while the dialog is visible, and a
 * caption names the running step. addCard and checkOut each pick one of two fixed captions and
 * show the dialog. show tries to lift the window above other apps when overlay permission is held,
 * then starts the rotation. dismiss and hide both stop it.
 */
package com.priberix.outergopos.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priberix.outergopos.R;

public class LoadingDialog extends BaseDialog {

  private ImageView icCartLoadingIcon;

  private RotateAnimation rotate;

  private final String ADD_CART = "加购中...";
  private final String CHECK_OUT = "结算中...";

  private String loading = ADD_CART;

  public LoadingDialog(@NonNull Context context) {
    super(context);
    // A zero dim amount keeps the screen behind the spinner undimmed.
    getWindow().setDimAmount(0);
  }

  private void initAnim() {
    // One full turn about the icon's own center every 2000 ms, at constant speed, repeating until
    // the animation is cleared.
    rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 0.5f);
    LinearInterpolator lin = new LinearInterpolator();
    rotate.setInterpolator(lin);
    rotate.setDuration(2000);//设置动画持续周期
    rotate.setRepeatCount(RotateAnimation.INFINITE);//设置重复次数
    rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
    rotate.setStartOffset(10);//执行前的等待时间
  }

  public void addCard() {
    this.show(ADD_CART);
  }

  public void checkOut() {
    this.show(CHECK_OUT);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    if (null != icCartLoadingIcon) {
      icCartLoadingIcon.clearAnimation();
    }
  }

  @Override
  public void hide() {
    super.hide();
    if (null != icCartLoadingIcon) {
      icCartLoadingIcon.clearAnimation();
    }
  }


  public void initView() {
    icCartLoadingIcon = findViewById(R.id.ic_cart_loading_icon);
    TextView loading_tv = findViewById(R.id.loading);
    // The caption is read only here, during onCreate, so it is the one from the first show. Later
    // show(String) calls update the field but not the view.
    if (!TextUtils.isEmpty(loading)) {
      loading_tv.setText(loading);
    }
    initAnim();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_priberix_loading);
    initView();
  }

  @Override
  public void show() {
    // On API 23 and later the window type is switched only when overlay permission is granted:
    // TYPE_APPLICATION_OVERLAY on API 26+ and TYPE_TOAST on 23 to 25. This has to happen before
    // super.show adds the window.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      boolean canDrawOverlays = getContext()
        .checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
        == PackageManager.PERMISSION_GRANTED;
      if (canDrawOverlays) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
          getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
      }
    }
    super.show();
    // On the first show, the icon is found during super.show through onCreate, so the null check
    // passes after that call.
    if (null != icCartLoadingIcon) {
      icCartLoadingIcon.startAnimation(rotate);
    }
  }

  public void show(String loading) {
    this.loading = loading;
    show();
  }


}
