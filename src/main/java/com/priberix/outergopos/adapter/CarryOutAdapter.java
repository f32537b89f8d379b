/*
 * ListView adapter over OutBackQueryVo.DataBean rows. Each row shows the number split into groups
 * of four, the creator name, the creation time, and a marker when the row is the take-out order
 * currently held in AppInfo. setDataBeans only swaps the reference, so the caller must still
 * notify the list of the change. Row views are recycled through a holder kept in each view's tag.
 */
package com.priberix.outergopos.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberix.outergopos.R;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.bean.device.OutBackQueryVo;
import com.priberix.outergopos.util.CheckUtil;
import com.priberix.outergopos.util.DateUtil;

import java.util.Date;
import java.util.List;

public class CarryOutAdapter extends BaseAdapter {
    private List<OutBackQueryVo.DataBean> dataBeans;
    private Context mContext;

    public CarryOutAdapter(List<OutBackQueryVo.DataBean> dataBeans, Context context) {
        this.dataBeans = dataBeans;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // When CheckUtil.isNotNull rejects the list, the adapter reports zero rows.
        if (CheckUtil.isNotNull(dataBeans)) {
            return dataBeans.size();
        }
        return 0;
    }

    public List<OutBackQueryVo.DataBean> getDataBeans() {
        return dataBeans;
    }

    public void setDataBeans(List<OutBackQueryVo.DataBean> dataBeans) {
        this.dataBeans = dataBeans;
    }

    @Override
    public Object getItem(int i) {
        return dataBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CarryOutHolder holder;
        OutBackQueryVo.DataBean dataBean = (OutBackQueryVo.DataBean) getItem(i);
        if (view == null) {
            // Inflated with a null parent, so the parent does not apply the layout params of the
            // item's root.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_carry_out, null);
            holder = new CarryOutHolder();
            holder.tvId = view.findViewById(R.id.tv_id);
            holder.tvName = view.findViewById(R.id.tv_name);
            holder.tvTime = view.findViewById(R.id.tv_time);
            holder.ivSelectOrder = view.findViewById(R.id.iv_select_order);
            view.setTag(holder);
        } else {
            holder = (CarryOutHolder) view.getTag();
        }
        // The regex adds a space after each full group of four characters. For example, 12345678
        // becomes "1234 5678 " with a trailing space, and 123456 becomes "1234 56".
        holder.tvId.setText(TextUtils.isEmpty(dataBean.getOutBackNo()) ? "无数据" : dataBean.getOutBackNo().replaceAll("(.{4})", "$1 "));
        holder.tvName.setText(dataBean.getCreatorName());
        // getCreated is read as epoch milliseconds by new Date. A null value shows a placeholder
        // text instead.
        holder.tvTime.setText(dataBean.getCreated() == null ? "无时间" : DateUtil.getDateStr(new Date(dataBean.getCreated()), "yyyy-MM-dd HH:mm"));
        String order = dataBean.getOutBackNo();
        // The marker shows only for a non-empty number equal to AppInfo's take-out order id.
        // Setting GONE in the other branch is needed, because a recycled row keeps its previous
        // visibility.
        if (TextUtils.isEmpty(order) || (!order.equals(AppInfo.getInstance().getTakeOutOrderId()))) {
            holder.ivSelectOrder.setVisibility(View.GONE);
        } else {
            holder.ivSelectOrder.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class CarryOutHolder {
        TextView tvId;
        TextView tvName;
        TextView tvTime;
        ImageView ivSelectOrder;
    }
}
