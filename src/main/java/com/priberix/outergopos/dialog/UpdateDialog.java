/*
 * A prompt offering an app update, with an update button and a close icon. show(boolean) hides the
 * close icon for a forced update, so updating is the only way out. Each tap dismisses the dialog
 * before calling the matching UpdatePicOnClickInterface method.
 */
package com.priberix.outergopos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priberix.outergopos.R;

public class UpdateDialog extends BaseDialog {
    private UpdatePicOnClickInterface updateOnClickInterface;
    ImageView ivClose;
    TextView tvUpdate;

    public UpdateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        ivClose = findViewById(R.id.iv_close);
        tvUpdate = findViewById(R.id.tv_update);
    }

    public interface UpdatePicOnClickInterface {
        void onUpdate();

        void onDismiss();
    }

    public void setUpdateOnClickInterface(UpdatePicOnClickInterface updateOnClickInterface) {
        this.updateOnClickInterface = updateOnClickInterface;
    }

    public void show(boolean isForceUpdate) {
        // show comes first so that onCreate has found ivClose and tvUpdate before they are used.
        show();
        if(isForceUpdate){
            ivClose.setVisibility(View.GONE);
        }else{
            ivClose.setVisibility(View.VISIBLE);
        }
        // The interface is called without a null check, so setUpdateOnClickInterface must be
        // called before either button can be tapped. Both listeners are attached again on each
        // show.
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                updateOnClickInterface.onUpdate();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                updateOnClickInterface.onDismiss();
            }
        });
    }
}
