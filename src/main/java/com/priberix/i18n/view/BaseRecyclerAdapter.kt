/*
 * Recycler adapter base that holds its rows in one private mutable list. Every mutator changes
 * that list and then notifies RecyclerView. getList() and getMList() return that same live list.
 */
package com.priberix.i18n.view

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T,VH:RecyclerView.ViewHolder>(val context: Context) : RecyclerView.Adapter<VH>() {

    private val mList: MutableList<T> = mutableListOf()

    protected fun getMList(): List<T> {
        return mList
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun addItem(item: T) {
        mList.add(item)
        notifyDataSetChanged()
    }

    /**
     * A null list adds nothing but still triggers a full redraw.
     */
    fun append(list: List<T>?) {
        list?.let {
            mList.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces all rows; null leaves the adapter empty.
     */
    fun refresh(list: List<T>?) {
        mList.clear()
        list?.let {
            mList.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun clear() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T {
        return mList[position]
    }

    /**
     * The base version only redraws the row matched by equals(). CommonChooseListAdapter overrides
     * it to also store the selection.
     */
    open fun setSelectItem(item: T?) {
        val position = mList.indexOf(item)
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    fun changed(item: T) {
        val position = mList.indexOf(item)
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    fun getList(): List<T> {
        return mList
    }

    fun removeItem(item: T) {
        val index = mList.indexOf(item)
        if (index != -1) {
            mList.removeAt(index)
            notifyDataSetChanged()
        }
    }

}
