/*
 * Binds one unread message-task row and handles a tap on it. The row shows the title, content,
 * formatted time and, for important tasks, a badge. A tap with no app link shows a toast instead.
 * Otherwise it switches vender and store, opens the rewritten link, then posts a mark-read request
 * for that message and removes the row from the adapter once the request succeeds. All coroutine
 * work is launched in GlobalScope on the main dispatcher.
 */
package com.priberix.partner.platform.page.task.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.model.MessageTaskType
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.generateJsonParams
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.toastBottom
import com.priberix.partner.platform.utils.DateUtils
import com.priberix.partner.platform.utils.VenderStoreHelper
import com.priberix.wm.os.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray

class MessageRvViewHolder(
    view: View,
    private val messageUnReadRvAdapter: MessageUnReadRvAdapter
) : RecyclerView.ViewHolder(view) {

    private fun forwardActionUrl(item: MessageTaskType, position: Int) {
        val actionUrl = item.actionUrl
        val pcUrl = item.pcUrl
        val venderId = item.venderId
        val storeId = item.storeId
        // With no app link, the toast depends on the PC link: without one, the task cannot be
        // handled in the app at all; with one, it can only be handled on PC.
        if (actionUrl.isNullOrEmpty()) {
            var msg = if (pcUrl.isNullOrEmpty()) {
                "当前任务无法在APP端处理，请去来客PC端查看并处理"
            } else {
                "该任务只能在PC端处理"
            }
            msg.toastBottom()
            return;
        }
        // The rewritten URL may be null or empty, so navigation and the mark-read request run only
        // inside the toggle callback, after that check.
        val replaceMessageUrl = Config.replaceMessageUrl(actionUrl)
        GlobalScope.launch(Dispatchers.Main) {
            VenderStoreHelper.toggleVenderIdStoreId(venderId.toString(), storeId.toString(), replaceMessageUrl) {
                if (replaceMessageUrl?.isNotEmpty() == true) {
                    GANavigator.getInstance()?.forward(replaceMessageUrl)
                    // The position passed on is the one captured when this row was bound.
                    requestFeedBack(item, messageUnReadRvAdapter, position)
                }
            }
        }
    }


    /**
     * 请求回执信息
     */
    private fun requestFeedBack(item: MessageTaskType, messageUnReadRvAdapter: MessageUnReadRvAdapter, position: Int) {
        // The request sends appTypes 0, 2 and 3 with a single msgDataId. The row is removed only
        // if postSync returns without throwing; on an exception it is recorded and printed, and
        // the row stays.
        GlobalScope.launch(Dispatchers.Main) {
            val params = generateJsonParams().apply {
                put("appTypes", JSONArray().apply {
                    put(0)
                    put(2)
                    put(3)
                })
                put("msgDataIds", JSONArray().apply {
                    put(item.msgDataId)
                })
            }

            try {
                OSNetWork.postSync<Unit> {
                    bizType = OSNetWork.RequestType.POST
                    bizUrl = NetMethod.Open.url
                    bizCode = "message-hub-AppMsgDubboService-batchMarkReadUserMsg"
                    bizJsonParams = params
                }

                messageUnReadRvAdapter.removeIndex(position)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
    }


    @SuppressLint("SetTextI18n")
    fun bindView(position: Int, item: MessageTaskType) {
        val titleTv = itemView.findViewById<TextView>(R.id.typeTaskName)
        val timeTv = itemView.findViewById<TextView>(R.id.taskShowTimeTv)
        val contentTv = itemView.findViewById<TextView>(R.id.taskShowContentTv)
        val priorityTv = itemView.findViewById<TextView>(R.id.taskPriorityTv)
        val typeTaskTitleRoot = itemView.findViewById<LinearLayout>(R.id.typeTaskTitleRoot)

        // Limit the title width once the row has been laid out
        typeTaskTitleRoot.post {
            // post defers this until the row has been laid out, so its width is real. For example,
            // if the row is 360px wide and 50dp converts to 100px, the title is capped at 260px.
            val maxWidth = typeTaskTitleRoot.width - AndroidUtil.dp2px(titleTv.context, 50)
            titleTv.maxWidth = maxWidth
        }

        val importantStatus = item.importantStatus
        // Only status 1 shows the badge. Any other value uses GONE, so the badge takes no space.
        if (importantStatus == 1) {
            priorityTv.visibility = View.VISIBLE
            priorityTv.text = "重要"
        } else {
            priorityTv.visibility = View.GONE
        }

        titleTv.text = item.title
        contentTv.text = item.content
        timeTv.text = DateUtils.formatMessageTime(item.createdTime)
        // Each bind replaces the listener, so it always holds this bind's item and position.
        itemView.setOnClickListener {
            forwardActionUrl(item, position)
        }
    }

}
