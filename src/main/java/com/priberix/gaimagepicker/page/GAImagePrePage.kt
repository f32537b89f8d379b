/*
 * Shows a swipeable preview of media files passed in by the previous page, lets the user toggle
 * each item into the shared selection held by GASelectionManager, and returns the selection
 * through the callback in GAMediaConfigManager. When the page is opened, onPageWillForwardToMe
 * registers listeners and then getdata loads the list and the start position into the pager. From
 * then on, pager swipes and clicks keep the title counter, play icon, check icon and commit button
 * in step with the current item and the shared selection.
 */
package com.priberix.gaimagepicker.page

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.priberix.gabridge.page.Page
import com.priberix.gacommon.log.GALog
import com.priberix.gaimagepicker.R
import com.priberix.gaimagepicker.adapter.ImagePreViewAdapter
import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.manager.GAMediaConfigManager
import com.priberix.gaimagepicker.manager.GASelectionManager
import com.priberix.gaimagepicker.utils.Provider
import com.priberix.gaimagepicker.utils.Utils
import com.priberix.media.picker.view.photoview.HackyViewPager
import com.priberix.garouter.navigator.GANavigator
import com.google.gson.Gson

import java.io.File
import java.util.ArrayList

class GAImagePrePage(context: Context) : Page(context), View.OnClickListener {

    val log = GALog(GAImagePrePage::class.java)

    /**
     * Filled only in getdata from pageContextsParams, so any handler that runs before getdata
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var mMediaFileList: ArrayList<MediaFile>
    /**
     * Zero-based index of the item opened first; the title shows it plus one.
     */
    var mPosition = 0
    val gson: Gson = Gson()
    lateinit var mImagePreViewAdapter: ImagePreViewAdapter

    lateinit var iv_title_back: ImageView
    lateinit var tv_title_commit: TextView
    lateinit var tv_actionBar_title: TextView
    lateinit var vp_main_preImage: HackyViewPager
    lateinit var ll_pre_select: LinearLayout
    lateinit var iv_item_check: ImageView
    lateinit var iv_main_play: ImageView


    /**
     * A positive duration marks a playable clip and shows the play button; a duration of 0 or
     * below hides it with GONE, so it takes no space.
     */
    private fun setIvPlayShow(mediaFile: MediaFile) {
        val duration = mediaFile.duration
        iv_main_play.visibility = if (duration > 0) View.VISIBLE else View.GONE
    }

    /**
     * The text and enabled state come from the shared selection count, not from this page's list.
     * For example, 2 selected with a maximum of 9 enables the button and formats confirm_msg with
     * 2 and 9, while 0 selected disables it and shows the plain confirm text.
     */
    private fun updateCommitButton() {
        val maxCount = GASelectionManager.mMaxCount
        val selectedCount = GASelectionManager.mSelectImageFiles.size
        if (selectedCount == 0) {
            tv_title_commit.isEnabled = false
            tv_title_commit.text = context.getString(R.string.confirm)
        } else if (selectedCount < maxCount) {
            tv_title_commit.isEnabled = true
            tv_title_commit.text = String.format(context.getString(R.string.confirm_msg), selectedCount, maxCount)
        } else if (selectedCount == maxCount) {
            tv_title_commit.isEnabled = true
            tv_title_commit.text = String.format(context.getString(R.string.confirm_msg), selectedCount, maxCount)
        }
    }

    /**
     * Swaps between the checked and unchecked icon according to whether the shared selection
     * already holds this file.
     */
    private fun updateSelectButton(imagePath: MediaFile) {
        val select = GASelectionManager.isImageSelect(imagePath)
        iv_item_check.setImageDrawable(if (select) {
            resources.getDrawable(R.mipmap.icon_image_checked)
        } else {
            resources.getDrawable(R.mipmap.icon_image_check)
        })
    }

    fun getdata() {
        log.debug("get data")
        // Both unchecked casts throw if the key is missing or holds another type.
        mMediaFileList = pageContextsParams.get("mediaFileList") as ArrayList<MediaFile>
        mPosition = pageContextsParams.get("position") as Int

        log.debug("mMediaFileList: " + gson.toJson(mMediaFileList))

        // Position 0 in a list of 5 gives the title "1/5".
        tv_actionBar_title.text = String.format("%d/%d", mPosition + 1, mMediaFileList.size)
        mImagePreViewAdapter = ImagePreViewAdapter(context, mMediaFileList)
        vp_main_preImage.adapter = mImagePreViewAdapter
        // mMediaFileList is assigned before this line, so a page-selected callback triggered here
        // can already read it.
        vp_main_preImage.currentItem = mPosition
        setIvPlayShow(mMediaFileList[mPosition])
        updateSelectButton(mMediaFileList[mPosition])
        updateCommitButton()
    }

    /**
     * Swiping changes only the current item, so the selection and commit button need no refresh
     * here.
     */
    fun initListener() {
        log.debug("init listener")
        iv_title_back.setOnClickListener(this)
        tv_title_commit.setOnClickListener(this)
        ll_pre_select.setOnClickListener(this)
        iv_main_play.setOnClickListener(this)
        vp_main_preImage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tv_actionBar_title.text = String.format("%d/%d", position + 1, mMediaFileList.size)
                setIvPlayShow(mMediaFileList[position])
                updateSelectButton(mMediaFileList[position])
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onClick(view: View?) {
        log.debug("点击事件：" + view?.id)
        // Handlers are chosen by comparing the clicked view with the bound view fields.
        when (view) {
            iv_title_back -> GANavigator.getInstance().backward()
            tv_title_commit -> {
                // Base64 is computed only at commit and only for the selected files, using the
                // configured width and height.
                if (GAMediaConfigManager.isNeedBase64) {
                    for (mediaFile in GASelectionManager.mSelectImageFiles) {
                        mediaFile.base64 = Utils.getMediaFileBase64(mediaFile, GAMediaConfigManager.base64Width, GAMediaConfigManager.base64Height)
                    }
                }

                GANavigator.getInstance().backward(2, null)
                // The callback runs before removeAll, so it receives the selection while it is
                // still filled.
                GAMediaConfigManager.imagePickerResultCallback.imagePickerResult(GASelectionManager.mSelectImageFiles)
                GASelectionManager.removeAll()
            }
            ll_pre_select -> {

                // 单一类型检测 start
                if (GAMediaConfigManager.isSingleType) {
                    val selectedFiles = GASelectionManager.mSelectImageFiles
                    if (!selectedFiles.isEmpty()) {

                        val canAdd = GASelectionManager.isCanAddSelectionPaths(mMediaFileList[vp_main_preImage.currentItem].path,
                                selectedFiles[0].path)

                        if (!canAdd) {
                            Toast.makeText(context,
                                    context.getString(R.string.single_type_choose),
                                    Toast.LENGTH_SHORT).show()

                            return
                        }
                    }
                }
                // 单一类型检测 end

                val reachMax = !GASelectionManager.addImageToSelectList(mMediaFileList[vp_main_preImage.currentItem])
                if (!reachMax) {
                    updateSelectButton(mMediaFileList[vp_main_preImage.currentItem])
                    updateCommitButton()
                } else {
                    Toast.makeText(context,
                            String.format(context.getString(R.string.select_image_max),
                                    GASelectionManager.mMaxCount), Toast.LENGTH_SHORT).show()
                }
            }
            iv_main_play -> {
                // Resolves every activity that can view the clip and grants each one read
                // access to the content URI, because a FileProvider URI is unreadable by
                // other apps without an explicit grant.
                val intent = Intent(Intent.ACTION_VIEW)
                val uriForFile = FileProvider.getUriForFile(context, Provider.getProvider(context),
                        File(mMediaFileList[vp_main_preImage.currentItem].path))
                intent.setDataAndType(uriForFile, "video/*")
                val resInfoList = context.packageManager
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    context.grantUriPermission(packageName, uriForFile,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // startActivity is called even when the query found no activity to handle the
                // intent.
                context.startActivity(intent)
            }
        }
    }

    /**
     * Listeners are registered before getdata, so the listeners are already in place when getdata
     * sets the pager's current item.
     */
    override fun onPageWillForwardToMe() {
        super.onPageWillForwardToMe()
        initListener()
        getdata()

    }
}
