/*
 * Displays read-only store and device details from the AppInfo singleton, plus the installed app's
 * version name, with a confirm button that closes the dialog. All values are read once in
 * onCreate, so they show AppInfo as it was when the dialog was first shown.
 */
package com.priberix.outergopos.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.outergopos.OuterGoApp;
import com.priberix.outergopos.R;
import com.priberix.outergopos.bean.device.AppInfo;

public class BasicInformationDialog extends BaseDialog{
    public BasicInformationDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_basic_information);
        TextView tvBusiness = findViewById(R.id.tv_business);
        TextView tvStore = findViewById(R.id.tv_store);
        TextView tvDeviceId = findViewById(R.id.tv_device_id);
        TextView tvYintaiNum = findViewById(R.id.tv_yintai_num);
        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvSku = findViewById(R.id.tv_sku);
        TextView tvLimitNum = findViewById(R.id.tv_limit_num);

        // Each line is a fixed label followed by the current AppInfo value, joined by string
        // concatenation, so a null value shows up as the text "null".
        tvBusiness.setText("商家："+ AppInfo.getInstance().getVendorName());
        tvStore.setText("门店："+ AppInfo.getInstance().getStoreName());
        tvDeviceId.setText("设备ID："+ AppInfo.getInstance().getDeviceId());
        tvYintaiNum.setText("银台号："+ AppInfo.getInstance().getDeskNum());
        tvSku.setText("限购SKU："+ AppInfo.getInstance().getMaxSku());
        tvLimitNum.setText("限购数量："+ AppInfo.getInstance().getMaxWare());

        // The version comes from the PackageManager entry for this app's own package, looked up
        // with no extra flags.
        String packageName = OuterGoApp.getInstance().getContext().getPackageName();
        //版本名
        String versionName = null;
        try {
            // The version row is set only when the lookup succeeds. On NameNotFoundException it
            // keeps whatever the layout defines, and the exception goes to CollectionTryCatchInfo
            // before its stack trace is printed.
            versionName = OuterGoApp.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;//版本名
            tvVersion.setText("版本信息："+ versionName);
        } catch (PackageManager.NameNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
