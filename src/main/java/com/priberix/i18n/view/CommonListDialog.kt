/*
 * Bottom-sheet dialog showing a titled, closable vertical list. initView() finds the title, list
 * and close button by overridable ids, attaches the subclass adapter and fixes the list height.
 * bindData() refreshes the adapter and fixes the height again. Before the dialog is first built
 * the view fields are null, so bindData() only fills the adapter and setTitle() has no effect.
 */
package com.priberix.i18n.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.i18n.R

abstract class CommonListDialog<T>(context: Context,private val title:String? = null) : BaseBottomDialog(context) {

    private var recyclerView: RecyclerView? = null

    private var tvTitle: TextView? = null

    abstract fun getAdapter(): BaseRecyclerAdapter<T, *>

    @IdRes
    open fun getTitleTextId(): Int {
        return R.id.tv_title
    }

    @IdRes
    open fun getRecyclerViewId(): Int {
        return R.id.recycler_view
    }

    @IdRes
    open fun getCloseButtonId(): Int {
        return R.id.btn_close
    }

    override fun initView(contentView: View) {
        tvTitle = contentView.findViewById(getTitleTextId())
        if(title != null && tvTitle != null){
            tvTitle!!.text = title
        }

        recyclerView = contentView.findViewById(getRecyclerViewId())
        recyclerView?.adapter = getAdapter()
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // With a minimum of 250, the height always comes out as 250 dp. For example, 3 items give
        // min(200, 150) = 150, then max(150, 250) = 250.
        fixRecyclerHeight(recyclerView, 50 * 5)

        // The layout must contain the close button. A tap on it only dismisses the dialog and
        // calls no choose listener.
        contentView.findViewById<View>(getCloseButtonId()).setOnClickListener {
            dismiss()
        }
    }

    @LayoutRes
    override fun layoutId(): Int {
        return R.layout.i18n_common_list_dialog
    }

    fun getData(): List<T> {
        return getAdapter().getList()
    }

    fun bindData(list: List<T>) {
        getAdapter().refresh(list)
        fixRecyclerHeight(recyclerView, 50 * 5)
    }

    fun hasData(): Boolean {
        return getData().isNotEmpty()
    }

    fun setTitle(title: String?) {
        tvTitle?.text = title
    }
}
