/*
 * Fetches environment groups over HTTP, parses them from JSON and publishes them through LiveData.
 * loadEnv launches in viewModelScope. getPriberixEnv does the network call and the parsing on the
 * IO dispatcher, then resumes in the caller's context, where the list is assigned to mEnvLiveData.
 */
package com.priberix.galleon.env

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.ganetwork.GAHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PriberixEnvViewModel : ViewModel() {
    val Tag = "PriberixEnv"

    /**
     * Each key of the response's data object becomes a group and each array element an entry, with
     * missing label or name read as empty strings; for example
     * {"data":{"dev":[{"label":"A","name":"a"}]}} gives one group dev holding one entry. An empty
     * response, a missing data object and any thrown error all yield an empty list.
     */
    suspend fun getPriberixEnv(url: String): List<PriberixEnvGroup> {
        return withContext(Dispatchers.IO) {
            try {
                val result = GAHttpClient.getHttpClient().get(url, null, null)
                Log.d(Tag, result)
                if (result.isNullOrEmpty()) return@withContext emptyList<PriberixEnvGroup>()
                val data = JSONObject(result).optJSONObject("data")
                if (data != null) {
                    val keys = data.keys()
                    val groups = arrayListOf<PriberixEnvGroup>()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // getJSONArray throws when a value is not an array, so one bad group
                        // empties the whole result through the catch below.
                        val jsonArray = data.getJSONArray(key)
                        val list = arrayListOf<PriberixEnv>()
                        for (index in 0 until jsonArray.length()) {
                            val item = jsonArray.getJSONObject(index)
                            val label = item.optString("label")
                            val name = item.optString("name")
                            list.add(PriberixEnv(label = label, name = name))
                        }
                        groups.add(PriberixEnvGroup(groupName = key, list))
                    }
                    return@withContext groups
                } else {
                    return@withContext emptyList<PriberixEnvGroup>()
                }
            } catch (e: Throwable) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                return@withContext emptyList<PriberixEnvGroup>()
            }
        }
    }

    val mEnvLiveData = MutableLiveData<List<PriberixEnvGroup>>()

    fun loadEnv() {
        viewModelScope.launch {
            mEnvLiveData.value = getPriberixEnv(PriberixEnvUrls.url)
        }
    }
}
