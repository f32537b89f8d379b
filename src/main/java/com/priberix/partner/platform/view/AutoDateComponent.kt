/*
 * Shows today's month-day and weekday plus a vendor/store label, and refreshes them while the view
 * is attached. The view is its own Handler.Callback on the main looper. onAttachedToWindow
 * refreshes once and queues the first countTime message. handleMessage refreshes and queues the
 * next one, and onDetachedFromWindow removes any pending message. Each refresh sets the date text
 * right away, then sets the store label inside the callback passed to
 * BizInfoManager.getVenderStorage. The init block must inflate the layout before any of these
 * lookups run.
 */
package com.priberix.partner.platform.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.venderutil.VenderStoreInit
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.partner.platform.utils.DateUtils
import com.priberix.wm.os.R

class AutoDateComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Handler.Callback {

    /**
     * Because the Handler runs on the main looper, handleMessage and its view updates run on the
     * UI thread. Both onAttachedToWindow and handleMessage post countTime to this handler.
     */
    var mHandler: Handler =
        Handler(
            Looper.getMainLooper(),
            this
        )
    /**
     * Only countTime is handled here: the view refreshes and re-queues itself, so while attached
     * it repeats every countTimeDelay. Returning false for any other what leaves that message to
     * the Handler's own handling.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == countTime) {
            initNow()
            mHandler.sendEmptyMessageDelayed(
                countTime,
                countTimeDelay
            )
            return true
        }
        return false
    }

    /**
     * The date is updated synchronously, but the store label changes only when BizInfoManager
     * invokes the callback.
     */
    private fun initNow() {

        refreshTime()

        BizInfoManager.getInstance().getVenderStorage(this) { userInfo, store ->
            var vanderStoreStr =
                if (store?.storeName.isNullOrEmpty()) {
                    when (userInfo?.userInfo?.cmdVenderStore) {
                        4 -> {
                            findViewById<TextView>(R.id.storeNameTv).let {
                                // Every initNow call sets a new click listener that replaces the
                                // previous one, so repeated refreshes do not stack handlers.
                                it.setOnClickListener {
                                    showLoading(false)
                                    VenderStoreInit.initPost {
                                        closeLoading()
                                        // Only results 1, 3 and 4 change the label. Any other
                                        // result closes the loading dialog and leaves the current
                                        // text unchanged.
                                        if (it == 1) {
                                            findViewById<TextView>(R.id.storeNameTv).text =  resources.getString(R.string.no_permission_vender)
                                        } else if (it == 3) {
                                            findViewById<TextView>(R.id.storeNameTv).text =  resources.getString(R.string.no_permission_store)
                                        }else if(it == 4){
                                            findViewById<TextView>(R.id.storeNameTv).text =  resources.getString(R.string.net_error_store)
                                        }
                                    }
                                }
                                // This string is the value of the let block, so it becomes the
                                // label until a tap gets a result from initPost.
                                resources.getString(R.string.net_error_store)
                            }
                        }
                        3 -> {
                            val noStore =
                                resources.getString(R.string.no_permission_vender)
                            findViewById<TextView>(R.id.storeNameTv).let {
                                it.setOnClickListener {
                                    // Tapping forwards to this fixed route. If getInstance returns
                                    // null, the safe call does nothing.
                                    GANavigator.getInstance()?.forward("rn://personalcenter/personalcenter.jsbundle/PCStore?@animate=pushtop&barType=closeBar&changeVender=YES")
                                }
                            }
                            noStore
                        }
                        else -> {
                            // The label falls back to the user's venderName, which may be null.
                            userInfo?.userInfo?.venderName
                        }
                    }
                } else {
                    "${store?.venderName}${store?.storeName}"
                }
            findViewById<TextView>(R.id.storeNameTv).text = vanderStoreStr

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Refreshes now and queues the first countTime message; handleMessage re-arms it after that.
        initNow()
        mHandler.sendEmptyMessageDelayed(
            countTime,
            countTimeDelay
        )
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the pending countTime message stops the 30-minute cycle. Attaching again
        // restarts it.
        mHandler.removeMessages(countTime)

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A size change refreshes the labels but queues no message, so the cycle timing is
        // unaffected.
        initNow()
    }

    companion object {
        const val countTime: Int = 1
        /**
         * 1000 × 60 × 30 = 1,800,000 ms, which is 30 minutes between refreshes.
         */
        const val countTimeDelay: Long = 1000 * 60 * 30L
    }

    init {
        // Inflating with attachToRoot set to true makes the layout's TextViews children of this
        // view, which is what the later findViewById calls depend on.
        LayoutInflater.from(context).inflate(R.layout.task_auto_date_layout, this, true)
        BizInfoManager.getInstance().addVenderStorageKey(this)
    }

    @SuppressLint("SetTextI18n")
    public fun refreshTime() {
        // Public so a caller can update the date text without waiting for the next timer message.
        findViewById<TextView>(R.id.taskDateTv).text =
            DateUtils.getDisplayTimeInfo().mouthAndDay
        findViewById<TextView>(R.id.taskWeekTv).text =
            DateUtils.getDisplayTimeInfo().weekString
    }
}
