/*
 * Login screen that checks a phone number and password, encrypts them as a JSON payload and posts
 * it to the "login" endpoint. On success it stores the mobile and user id in AppInfo and forwards
 * to HomePage. The isOnClick flag blocks overlapping requests: it is set before the request and
 * cleared in every callback and in the catch block. Showing this page clears HomePage.osapp. A
 * text watcher rejects phone input that does not start with "1", and an eye icon toggles password
 * masking.
 */
package com.priberix.outergopos.page;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.outergopos.R;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.bean.login.UserLoginInfoVo;
import com.priberix.outergopos.bean.login.UserMgrRequest;
import com.priberix.outergopos.bean.login.UserMgrResult;
import com.priberix.outergopos.net.listener.ObjectHttpListener;
import com.priberix.outergopos.util.CheckUtil;
import com.priberix.outergopos.util.GHttpUtil;
import com.priberix.outergopos.util.SecurityUtil;
import com.priberix.outergopos.util.ToastUitls;

public class LoginPage extends BasePage implements View.OnClickListener {

    EditText etPhone;
    EditText etPassWord;
    TextView tvLogin;
    ImageView ivClear;
    ImageView ivDisplay;

    /**
     * True while a login request is in flight; login returns early while it is set.
     */
    boolean isOnClick = false;
    /**
     * Tracks whether the password field is currently masked, and so which way the next eye tap
     * toggles it.
     */
    private boolean isHidePwd = true;

    public LoginPage(Context context) {
        super(context);
    }


    private void login() {
        final String phone = etPhone.getText().toString().trim();
        String passWord = etPassWord.getText().toString().trim();
        String msg;
        // Both fields are trimmed first, so input made only of spaces counts as missing.
        if (!CheckUtil.isNotNull(passWord) || !CheckUtil.isNotNull(phone)) {
            msg = "请输入手机号或密码";
            ToastUitls.showShortToast(msg);
            return;
        }


        // Exactly 11 characters are required after trimming, so a 10-character entry is rejected
        // here even though the watcher accepted its leading "1".
        if (phone.length() != 11) {
            ToastUitls.showShortToast("请输入正确手机号");
            return;
        }

        // The in-flight check comes after validation, so invalid input never sets the flag.
        if (isOnClick) {
            return;
        }
        isOnClick = true;

        try {
            UserLoginInfoVo userLoginInfoVo = new UserLoginInfoVo();
            userLoginInfoVo.setMobile(phone);
            userLoginInfoVo.setPwd(passWord);
            UserMgrRequest userMgrRequest = new UserMgrRequest();
            Log.e("login", "login: " + phone);
            // The credentials go out only as the SecurityUtil-encrypted JSON string placed in the
            // request's data field.
            userMgrRequest.setData(SecurityUtil.encrypt(JSON.toJSONString(userLoginInfoVo)));
            GHttpUtil.post("login", userMgrRequest, new ObjectHttpListener<UserMgrResult>() {
                @Override
                public void onSuccess(UserMgrResult userMgrResult) {
                    // Each callback clears the flag so the user can try again after any outcome.
                    isOnClick = false;
                    AppInfo.getInstance().setMobile(userMgrResult.getMobile());
                    AppInfo.getInstance().setUserId(userMgrResult.getUserId());
                    Log.e("onSuccess", "onSuccess: " + userMgrResult.getMobile() + "===" + userMgrResult.getUserId());
                    navigator.forward("app://com.priberix.outergopos.page.HomePage");
                }

                @Override
                public void onError(String errorCode, String msg) {
                    isOnClick = false;
                    ToastUitls.showShortToast( msg);
                }

                @Override
                public void onFail(String errorCode, String msg) {
                    isOnClick = false;
                    ToastUitls.showShortToast( msg);
                }
            });
        } catch (Exception e) {
            // An exception while building, encrypting or posting the request is reported and the
            // flag is reset; without the reset, every later tap would return early.
            CollectionTryCatchInfo.collectCatchException(e);
            isOnClick = false;
            e.printStackTrace();
        }
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window has no decor yet, and then nothing is hidden;
        // getContext() must be an Activity.
        View v = ((Activity) getContext()).getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login_btn) {
            // The keyboard is hidden before login so the toasts and the next page are not covered.
            hideInput();
            login();
        } else if (id == R.id.iv_clear) {
            etPhone.setText("");
        } else if (id == R.id.iv_display) {
            // Switching the transformation method resets the cursor, hence the setSelection after
            // each switch, and the icon is swapped to match the new state.
            if (isHidePwd) {
                isHidePwd = false;
                etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etPassWord.setSelection(etPassWord.length()); // show password ,and move focus to last
                ivDisplay.setImageResource(R.mipmap.pic_display_password);
            } else {
                isHidePwd = true;
                etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etPassWord.setSelection(etPassWord.length()); // hide password ,and move focus to last
                ivDisplay.setImageResource(R.mipmap.pic_hide_password);
            }
        }
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.LoginPage", "onPageDidShown");
        super.onPageDidShown();
        // Nothing in these pages sets it back to true, so for the rest of the process HomePage
        // skips its token check before the cart.
        HomePage.osapp = false;
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.LoginPage", "onPageInit");
        super.onPageInit();
        // 隐藏店铺图片
        findViewById(R.id.iv_cart_header_logo).setVisibility(GONE);
        // login page
        etPhone = findViewById(R.id.et_phone);
        etPassWord = findViewById(R.id.et_password);
        tvLogin = findViewById(R.id.tv_login_btn);
        ivClear = findViewById(R.id.iv_clear);
        ivDisplay = findViewById(R.id.iv_display);
        // The title bar is made transparent so the login background shows behind it.
        findViewById(R.id.include_title).setBackgroundResource(R.color.transparent);

        tvLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivDisplay.setOnClickListener(this);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = etPhone.getText().toString().trim();
                // Any non-empty entry not starting with "1" is cleared. setText("") fires this
                // watcher again, but an empty value passes the check, so it does not loop.
                if (CheckUtil.isNotNull(phone) && !phone.startsWith("1")) {
                    ToastUitls.showShortToast("请输入正确手机号");
                    etPhone.setText("");
                    return;
                }
            }
        });
    }
}
