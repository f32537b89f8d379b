/*
 * A list dialog where one item is picked with radio buttons and confirmed with a submit button.
 * The button closes the dialog and reports the adapter's current selection to the listener.
 */
package com.priberix.i18n.view

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.priberix.i18n.R

open class BaseChooseListDialog<T : CommonChooseItem>(context: Context,@StringRes title:Int, val listener: CommonChooseListener<T>) : CommonListDialog<T>(context, context.getString(title)) {

    private var contentView: View? = null

    private val mAdapter: CommonChooseListAdapter<T> = CommonChooseListAdapter(context)

    override fun getAdapter(): BaseRecyclerAdapter<T, *> {
        return mAdapter
    }

    @IdRes
    open fun getSubmitButtonId(): Int {
        return R.id.btn_submit
    }

    override fun layoutId(): Int {
        return R.layout.i18n_common_choose_list_dialog
    }

    /**
     * The layout must contain a view with getSubmitButtonId(). The listener runs after dismiss(),
     * and it gets null when nothing was selected.
     */
    override fun initView(contentView: View) {
        super.initView(contentView)
        this.contentView = contentView
        val button = contentView.findViewById<View>(getSubmitButtonId())
        button.setOnClickListener {
            dismiss()
            listener.onItemChosen(mAdapter.chooseItem)
        }
    }

    open override fun show() {
        super.show()
    }

    /**
     * Data is bound before show(), so on the first show the lazy build sizes the list from the new
     * item count.
     */
    fun showWithData(list: List<T>) {
        bindData(list)
        show()
    }
}
