/*
 * Maps view types back to models: getModelForViewType returns the first model in the adapter list
 * whose viewType matches, and throws IllegalStateException when none does.
 */
package com.priberix.galleon.env

object ViewTypeManager {
    fun getViewType(model: BaseModel<*>): Int {
        return model.viewType
    }

    fun getModelForViewType(adapter: BaseRecyclerAdapter, viewType: Int): BaseModel<*> {
        val list: List<BaseModel<*>> = adapter.mList
        for (model in list) {
            if (model.viewType == viewType) {
                return model
            }
        }
        throw IllegalStateException("Unknown viewType:$viewType")
    }
}
