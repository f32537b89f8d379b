/*
 * Drives a RecyclerView from a mutable list of row models. View types, and the model used to build
 * each new view, are looked up through ViewTypeManager, while binding is handed to the row's
 * BaseViewHolder.
 */
package com.priberix.galleon.env

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class BaseRecyclerAdapter() :
        RecyclerView.Adapter<BaseViewHolder>() {

    // 列表数据
    val mList = mutableListOf<BaseModel<*>>()

    override fun getItemCount(): Int = mList.size

    fun getItem(position: Int) = mList[position]

    override fun getItemViewType(position: Int): Int =
            getItem(position).let { ViewTypeManager.getViewType(it) }

    /**
     * 每次回调都生成新的ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = ViewTypeManager.getModelForViewType(this, viewType)
            .buildView(parent)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }


    /**
     * 刷新列表
     *
     * @param list 数据列表
     */
    fun <T : BaseModel<*>> refresh(list: List<T>?) {
        // Replaces the whole list: a null or empty argument leaves it empty, and every row is
        // redrawn because no diff is computed.
        mList.clear()
        if (!list.isNullOrEmpty()) {
            mList.addAll(list)
        }
        notifyDataSetChanged()
    }

}
