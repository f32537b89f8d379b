/*
 * Runs a grid screen for picking photos and videos. On forward it reads settings from
 * GAMediaConfigManager, builds a four-column grid and starts a background load task. The load
 * result is posted back to the UI thread and fills the grid with the first folder. Selection state
 * lives in the shared GASelectionManager, so item taps, the preview page and the commit button all
 * read and change the same selection. Commit may fill base64 data on each selected file, goes
 * back, hands the selection to the configured callback and then clears it.
 */
package com.priberix.gaimagepicker.page

import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gabridge.page.Page
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.gacommon.log.GALog
import com.priberix.gaimagepicker.R
import com.priberix.gaimagepicker.adapter.ImageFoldersAdapter
import com.priberix.gaimagepicker.adapter.ImagePickerAdapter
import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.data.MediaFolder
import com.priberix.gaimagepicker.manager.GAMediaConfigManager
import com.priberix.gaimagepicker.manager.GASelectionManager
import com.priberix.gaimagepicker.task.ImageLoadTask
import com.priberix.gaimagepicker.task.MediaLoadCallback
import com.priberix.gaimagepicker.task.MediaLoadTask
import com.priberix.gaimagepicker.task.VideoLoadTask
import com.priberix.gaimagepicker.utils.MediaExecutor
import com.priberix.gaimagepicker.utils.Utils
import com.priberix.gaimagepicker.view.ImageFolderPopupWindow
import com.priberix.garouter.navigator.GANavigator
import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap

/**
 * The page is its own listener for grid taps, folder changes, load results and view clicks.
 */
class GAImagePickerPage (context: Context) : Page(context),
    ImagePickerAdapter.onItemClickListener, ImageFoldersAdapter.OnImageFolderChangeListener,
    MediaLoadCallback, View.OnClickListener {
    val log: GALog = GALog(GAImagePickerPage::class.java)
    val gson = Gson()

    var mTitle = ""
    val isShowCamera = false
    var isShowImage = false
    var isShowVideo = false
    var isSingleType = false
    /**
     * Tracks whether the date label is faded in, so the show and hide animations run only when
     * that state changes.
     */
    var isShowTime = false
    /**
     * Set from the config in initConfig and copied into GASelectionManager, which enforces the
     * limit.
     */
    var mMaxCount = 1
    var mImageMediaFiles: ArrayList<MediaFile> = ArrayList()

    /**
     * Called by the load task off the UI thread, so all list and view work is posted to the UI
     * thread. If the list is empty, the folder popup stays uninitialised, so tapping the folder
     * label does nothing.
     */
    override fun laodMediaSuccess(mediaFolderList: ArrayList<MediaFolder>) {
        ThreadUtils.postOnUIThread(Runnable {
            if (mediaFolderList.isNotEmpty()) {
                // Only the first folder's files are shown at first. They go into the same list the
                // adapter was built with, so a notify is enough to redraw.
                mediaFileList.addAll(mediaFolderList[0].mediaFileList)
                imagePickerAdapter.notifyDataSetChanged()
                log.debug("文件夹数据：" + gson.toJson(mediaFolderList))
                // The field, not the parameter, is what onImageFolderChange indexes. It is filled
                // from the same list the popup is built from, so their positions line up.
                this.mediaFolderList.addAll(mediaFolderList)

                mImageFolderPopupWindow = ImageFolderPopupWindow(context, mediaFolderList)
                mImageFolderPopupWindow.animationStyle = R.style.imageFolderAnimator
                mImageFolderPopupWindow.getAdapter().mImageFolderChangeListener = this
                mImageFolderPopupWindow.setOnDismissListener {
                }

                updateCommitButton()
            }
            // Runs outside the emptiness check, so the dialog closes even when nothing was found.
            progressDialog.dismiss()
        })
    }

    /**
     * Created in initView and dismissed by laodMediaSuccess, so initView must run before scanData
     * starts a task.
     */
    lateinit var progressDialog: ProgressDialog

    //显示Title
    lateinit var tv_actionBar_title: TextView

    //提交按钮
    lateinit var tv_title_commit: TextView

    //返回按钮
    lateinit var iv_title_back: ImageView

    /**
     * Anchor view the folder popup drops down from.
     */
    lateinit var rl_main_bottom: RelativeLayout

    //图片文件夹显示
    lateinit var tv_main_imageFolders: TextView

    //图片时间显示
    lateinit var tv_image_time: TextView

    //图片显示区域
    lateinit var recycleview: RecyclerView

    //自定义图片文件夹选择框
    lateinit var mImageFolderPopupWindow: ImageFolderPopupWindow


    //图片adapter
    lateinit var imagePickerAdapter: ImagePickerAdapter

    /**
     * Must run before initView, which shows mTitle, and before updateCommitButton, which compares
     * against mMaxCount. Preselected files from the config seed the shared selection.
     */
    fun initConfig(){
        mTitle = GAMediaConfigManager.title
        isShowImage = GAMediaConfigManager.isShowImage
        isShowVideo = GAMediaConfigManager.isShowVideo
        isSingleType = GAMediaConfigManager.isSingleType
        mMaxCount = GAMediaConfigManager.maxCount
        GASelectionManager.mMaxCount = mMaxCount
        mImageMediaFiles = GAMediaConfigManager.mediaFiles
        if (!mImageMediaFiles.isEmpty()){
            GASelectionManager.addImagePathsToSelectList(mImageMediaFiles)
        }
    }

    fun initView(){


        progressDialog = ProgressDialog.show(context,null,"正在扫描图片...")

        //图片区域
        gridLayoutManager = GridLayoutManager(context, 4)
        recycleview.layoutManager = gridLayoutManager
        recycleview.setHasFixedSize(true)
        recycleview.setItemViewCacheSize(60)
        // The adapter keeps a reference to mediaFileList. Later in-place changes to that list
        // reach the grid through notify calls.
        imagePickerAdapter = ImagePickerAdapter(context, mediaFileList)
        imagePickerAdapter.setMOnItemClickListener(this)
        recycleview.adapter = imagePickerAdapter


        tv_actionBar_title.text = mTitle

    }

    fun initListener(){
        iv_title_back.setOnClickListener(this)
        tv_title_commit.setOnClickListener(this)
        tv_main_imageFolders.setOnClickListener(this)

        // Both scroll-state changes and scroll movement refresh the floating date label.
        recycleview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                updateImageTime()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateImageTime()
            }
        })
    }

    /**
     * A Handler made with no looper argument binds to the looper of the thread that constructs the
     * page. hideRunnable is posted on it.
     */
    private val myHander: Handler = Handler()
    /**
     * Kept as one instance so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    val hideRunnable: Runnable = object : Runnable {
        override fun run() {
            hideImageTime()
        }
    }

    /**
     * 在上下滑动的时候，显示当前滑动所在日期
     */
    private fun updateImageTime() {
        // Returns -1 when no item is visible, for example while the list is still empty.
        val findFirstVisibleItemPosition = gridLayoutManager!!.findFirstVisibleItemPosition()
        if (findFirstVisibleItemPosition != -1) {
            val mediaFile = imagePickerAdapter!!.getMediaFile(findFirstVisibleItemPosition)
            if (mediaFile != null) {
                //如果图片的日期显示栏是隐藏的，则显示出来
                if (tv_image_time!!.visibility != View.VISIBLE) {
                    // The label is made visible only once. After that only its alpha changes, so a
                    // hidden label stays VISIBLE at alpha 0.
                    tv_image_time!!.visibility = View.VISIBLE
                }
                val time = Utils.getImageTime(mediaFile.dateToken)
                tv_image_time!!.text = time
                //滚动的时候，一直显示悬浮栏
                showImageTime()
                // Debounces the hide: each scroll event cancels the pending hide and posts it
                // again. With events at 0 ms and 1000 ms, the label starts fading at 2500 ms.
                myHander.removeCallbacks(hideRunnable)
                myHander.postDelayed(hideRunnable, 1500)
            }
        }
    }

    /**
     * 隐藏图片的日期显示布局
     */
    private fun hideImageTime() {
        if (isShowTime) {
            isShowTime = false
            ObjectAnimator.ofFloat(tv_image_time, "alpha", 1f, 0f).setDuration(300).start()
        }
    }

    /**
     * 显示图片的日期显示布局
     */
    private fun showImageTime() {
        if (!isShowTime) {
            isShowTime = true
            ObjectAnimator.ofFloat(tv_image_time, "alpha", 0f, 1f).setDuration(300).start()
        }
    }


    /**
     * Backing list of the grid. It holds the files of the currently chosen folder.
     */
    val mediaFileList = ArrayList<MediaFile>()
    var mediaFolderList: ArrayList<MediaFolder> = ArrayList<MediaFolder>()

    /**
     * position indexes mediaFolderList, which has the same order as the popup's list.
     */
    override fun onImageFolderChange(view: View, position: Int) {
        val mediaFolder = mediaFolderList!![position]
        val fmFolderName = mediaFolder.folderName
        // An empty folder name leaves the label showing its previous text.
        if (!TextUtils.isEmpty(fmFolderName)) {
            tv_main_imageFolders!!.text = fmFolderName
        }
        // The list is cleared and refilled in place rather than replaced, so the adapter keeps
        // pointing at it.
        mediaFileList!!.clear()
        mediaFileList!!.addAll(mediaFolder.mediaFileList)
        imagePickerAdapter.notifyDataSetChanged()
        mImageFolderPopupWindow!!.dismiss()
    }

    /**
     * In single-type mode, a new file is checked against the first selected file's path. If
     * isCanAddSelectionPaths refuses it, a toast is shown and the selection and button stay as
     * they were.
     */
    override fun onMediaCheck(view: View, position: Int) {
        if (isShowCamera) {
            TODO("暂时不实现")
        }

        val mediaFile = imagePickerAdapter.getMediaFile(position)
        if (mediaFile != null) {
            val path = mediaFile.path
            if (isSingleType) {
                val mSelectImageFiles = GASelectionManager.mSelectImageFiles
                if (!mSelectImageFiles.isEmpty()) {
                    if (!GASelectionManager.isCanAddSelectionPaths(path, mSelectImageFiles[0].path)) {
                        Toast.makeText(context, context.getString(R.string.single_type_choose), Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }

            // A false result is reported as reaching the maximum. With mMaxCount 9, the
            // select_image_max format receives 9.
            if (GASelectionManager.addImageToSelectList(mediaFile)) {
                imagePickerAdapter.notifyItemChanged(position)
            } else {
                val string = context.getString(R.string.select_image_max)
                Toast.makeText(context, String.format(string, mMaxCount), Toast.LENGTH_SHORT).show()
            }
        }

        // Runs even when no file exists at position, so the button always reflects the shared
        // selection.
        updateCommitButton()
    }

    override fun onMediaClick(view: View, position: Int) {
        if (isShowCamera) {
            TODO("暂时不实现")
        }
        if (mediaFileList == null) {
            return
        }
        val params = HashMap<String, Any>()
        params["mediaFileList"] = mediaFileList
        // Shifts the index back by one when a camera cell would take the first grid slot.
        params["position"] = if (isShowCamera) position - 1 else position
        // Opens the preview page with the whole current folder list and the tapped index.
        GANavigator.getInstance().forward("app://com.priberix.gaimagepicker.page.GAImagePrePage", null, params)
    }

    override fun onPageDestroy() {
        super.onPageDestroy()
        try {
            // Any exception from clearing the image loader's memory cache is reported and printed
            // instead of escaping onPageDestroy.
            GAMediaConfigManager.imageLoader.clearMemoryCache()
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }


    lateinit var gridLayoutManager: GridLayoutManager

    /**
     * The selection may have changed on the preview page, so the grid's check marks and the button
     * count are refreshed.
     */
    override fun onPageDidBackwardToMe() {
        super.onPageDidBackwardToMe()
        imagePickerAdapter.notifyDataSetChanged()
        updateCommitButton()
    }

    /**
     * Order matters: config before views, views and adapter before listeners and the scan, and the
     * scan last so its callback finds the dialog and adapter ready.
     */
    override fun onPageWillForwardToMe() {
        super.onPageWillForwardToMe()
        initConfig()
        initView()
        initListener()
        scanData()
        imagePickerAdapter.notifyDataSetChanged()
        updateCommitButton()
    }

    /**
     * Both flags choose MediaLoadTask, video only chooses VideoLoadTask and image only chooses
     * ImageLoadTask. Neither flag falls back to MediaLoadTask. The task runs on MediaExecutor and
     * reports through laodMediaSuccess.
     */
    fun scanData(){
        var runnable: Runnable? = null
        if (isShowImage && isShowVideo) {
            runnable = MediaLoadTask(context, this)
        }
        if (!isShowImage && isShowVideo) {
            runnable = VideoLoadTask(context, this)
        }
        if (isShowImage && !isShowVideo) {
            runnable = ImageLoadTask(context, this)
        }
        if (runnable == null) {
            runnable = MediaLoadTask(context, this)
        }

        MediaExecutor.execute(runnable)
    }

    /**
     * Zero selected disables the button. A count from 1 up to mMaxCount enables it and formats
     * confirm_msg with count and max, for example 3 and 9. A count above mMaxCount matches neither
     * branch and leaves the button as it was.
     */
    fun updateCommitButton(){
        val size = GASelectionManager.mSelectImageFiles.size
        if (size == 0){
            tv_title_commit.isEnabled = false
            tv_title_commit.text = "确定"
        } else {
            if (size < mMaxCount){
                tv_title_commit.isEnabled = true
                val string = context.getString(R.string.confirm_msg)
                tv_title_commit.text = String.format(string, size, mMaxCount)
            } else if (size == mMaxCount){
                tv_title_commit.isEnabled = true
                val string = context.getString(R.string.confirm_msg)
                tv_title_commit.text = String.format(string, size, mMaxCount)
            }
        }
    }

    override fun onClick(v: View?) {
        log.debug("点击事件 $v")
        if (v === iv_title_back) {
            GANavigator.getInstance().backward()
        } else if (v === tv_title_commit) {
            // Base64 is computed for each selected file on the click thread, using the configured
            // width and height, before the result is delivered.
            if (GAMediaConfigManager.isNeedBase64) {
                val mSelectImageFiles = GASelectionManager.mSelectImageFiles
                for (file in mSelectImageFiles) {
                    file.base64 = Utils.getMediaFileBase64(file,
                        GAMediaConfigManager.base64Width,
                        GAMediaConfigManager.base64Height
                    )
                }
            }
            GANavigator.getInstance().backward()
            GAMediaConfigManager.imagePickerResultCallback.imagePickerResult(GASelectionManager.mSelectImageFiles)

            // Runs after the callback, so the callback is handed the selection before the shared
            // list is emptied.
            GASelectionManager.removeAll()
        } else if (v === tv_main_imageFolders && ::mImageFolderPopupWindow.isInitialized) {

            mImageFolderPopupWindow!!.showAsDropDown(
                rl_main_bottom,
                0,
                0
            )
        }
    }


}
