/*
 * Keeps a two-way registry between page ids and the JS engine serving them: each id maps to one
 * engine, while each engine maps back to its ids joined by commas, which getPageIds and
 * removeJsEngine split apart again.
 */
package com.priberix.v8.ui

import android.text.TextUtils
import com.priberix.v8.JsEngine

/**
 *
 * <pre>
 *     desc   : ui操作的js引擎统一管理器
 * </pre>
 */
object UiEngineHub {
    internal val UiEngineMap: HashMap<String, JsEngine> by lazy { HashMap<String, JsEngine>() }
    internal val UiEnginePageMap: HashMap<JsEngine, String> by lazy { HashMap<JsEngine, String>() }
    fun addJsEngine(pageId:String?, jsEngine: JsEngine) {
        if (TextUtils.isEmpty(pageId)) return
        // An id that is already registered keeps its first engine and is not appended a second
        // time.
        if (UiEngineMap[pageId] == null) {
            UiEngineMap.put(pageId!!,jsEngine)
            UiEnginePageMap.put(jsEngine
                    ,if(UiEnginePageMap[jsEngine]!=null) UiEnginePageMap[jsEngine].toString()+","+pageId else pageId)
        }
    }

    fun getPageIds(jsEngine: JsEngine):List<String>?{
        return UiEnginePageMap[jsEngine]?.split(",")
    }

    fun removeJsEngine(jsEngine: JsEngine) {
        UiEnginePageMap[jsEngine]?.split(",")?.forEach{
            UiEngineMap.remove(it)
        }
        UiEnginePageMap.remove(jsEngine)
    }
}
