/*
 * Language picker. It wraps each supported locale in a LangItem and preselects the one equal to
 * the app's current language. On submit it saves the chosen locale through MultiLanguageManager,
 * together with the target activity component.
 */
package com.priberix.i18n.view

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import com.priberix.i18n.MultiLanguageManager
import com.priberix.i18n.R
import com.priberix.i18n.SupportLocal

class LangSelDialog(
    val activity: Activity,
    val targetActivity: ComponentName,
    data: List<SupportLocal>,
) : CommonChooseListener<LangSelDialog.LangItem> {

    val dialog: BaseChooseListDialog<LangItem> = BaseChooseListDialog(activity,R.string.please_choose, this)

    init {
        val list: MutableList<LangItem> = mutableListOf()
        var selection: LangItem? = null
        val selectItem = MultiLanguageManager.ins().getAppLanguage()
        data.forEach {
            if (it == selectItem) {
                // The same instance goes into the list and into selection, because LangItem has no
                // equals() of its own and so the adapter matches it by identity. If several
                // locales match, the last one wins.
                selection = LangItem(activity, it)
                list.add(selection!!)
            } else {
                list.add(LangItem(activity, it))
            }
        }
        dialog.bindData(list)
        dialog.getAdapter().setSelectItem(selection)
    }

    override fun onItemChosen(item: LangItem?) {
        val target = item?.item
        // target is null when nothing was selected, and it is passed on unchanged.
        MultiLanguageManager.ins().appSaveLanguage(activity,target,targetActivity)
    }

    fun show(){
        dialog.show()
    }
    fun dismiss(){
        dialog.dismiss()
    }

    class LangItem(
        var context: Context,
        var item: SupportLocal
    ) : CommonChooseItem {

        override val name: String
            get() = item.getDesc(context)
    }
}
