/*
 * Generic RecyclerView adapter base. Subclasses choose the layout for each view type in
 * getLayoutId and fill each row in convert, which receives the item at that position. VH inflates
 * the layout against the parent without attaching it, and caches child views by id in a
 * SparseArray, so a found view is looked up once per holder. The list is kept as passed, and its
 * size is read on every getItemCount call.
 */
package com.priberix.outergopos.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickAdapter.VH> {
    private List<T> mDatas;

    /**
     * Private, so every subclass must pass a list.
     */
    private QuickAdapter() {
    }

    public QuickAdapter(List<T> mData) {
        this.mDatas = mData;
    }

    /**
     * VIew 的封装类
     */
    public static class VH extends RecyclerView.ViewHolder {
        private View mConvertView;
        private SparseArray<View> mViews;

        /**
         * Private, so holders are created only through get.
         */
        private VH(View itemView) {
            super(itemView);
            mConvertView = itemView;
            mViews = new SparseArray<>();
        }

        public static VH get(ViewGroup parent, int layoutId) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(layoutId, parent, false);
            return new VH(itemView);
        }

        /**
         * 获取view,没有通过id是否下去，然后将view保存在SparseArray中
         *
         * @param viewId 涉及到的view 的id
         */
        public <T extends View> T getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            // The cast is unchecked. Asking for the wrong view type fails with ClassCastException
            // where the result is used, not here.
            return (T) view;
        }

        /**
         * 设置文本类型的内容
         */
        public void setText(int viewId, String text) {
            // The view with viewId must be a TextView.
            TextView tv = getView(viewId);
            tv.setText(text);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layoutId = getLayoutId(viewType);
        return VH.get(viewGroup, layoutId);
    }

    /**
     * 实现该方法让用户更灵活选择不同 item
     *
     * @param viewType item 的类型
     * @return 布局 id
     */
    public abstract int getLayoutId(int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // mDatas must be non-null, and position must lie within its size.
        convert(holder, mDatas.get(position), position);
    }

    public abstract void convert(VH holder, T itemData, int position);

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
