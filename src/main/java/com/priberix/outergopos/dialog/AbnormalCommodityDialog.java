/*
 * Shows a list of wares, each PriberixFailureWareVo rendered as its name, short display message
 * and count, in a dialog that only its confirm button closes. Callers pass the list to show(List).
 * That method first displays the dialog so that onCreate has bound the RecyclerView. It then
 * attaches a vertical layout manager and a fresh adapter on every call.
 */
package com.priberix.outergopos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberix.outergopos.OuterGoApp;
import com.priberix.outergopos.R;
import com.priberix.outergopos.adapter.QuickAdapter;
import com.priberix.outergopos.bean.pay.PriberixFailureWareVo;

import java.util.ArrayList;
import java.util.List;

public class AbnormalCommodityDialog extends BaseDialog {
    private List<PriberixFailureWareVo> invalidWareList = new ArrayList<>();
    RecyclerView recyclerView;
    public AbnormalCommodityDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ab_commodity);
        recyclerView = findViewById(R.id.rv_ab_commodity);
    }

    public void show(List<PriberixFailureWareVo> wareList){
         // Must come first: the first show() runs onCreate, which assigns recyclerView, and
         // without it the next line would use a null view.
         show();

        recyclerView.setLayoutManager(new LinearLayoutManager(OuterGoApp.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));

        // Each row binds one entry from wareList, and a count of 3 is shown as "x3".
        QuickAdapter advQuickAdapter = new QuickAdapter<PriberixFailureWareVo>(wareList) {
            @Override
            public void convert(VH holder, PriberixFailureWareVo vo, int position) {
                ((TextView)(holder.getView(R.id.tv_commodity_name))).setText(vo.getName());
                ((TextView)(holder.getView(R.id.tv_reason))).setText(vo.getShortDisplayMsg());
                ((TextView)(holder.getView(R.id.tv_number))).setText("x"+vo.getCount());
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_ab_comm_dialog;
            }
        };

        recyclerView.setAdapter(advQuickAdapter);
        // The confirm listener is attached again on each show(List) call, replacing the previous
        // one.
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
