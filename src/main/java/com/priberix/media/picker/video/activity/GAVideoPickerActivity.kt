/*
 * Shows the device's videos in a three-column grid for picking, and returns the chosen ones.
 * onCreate reads a pick config from the intent and finishes if it is absent.
 * requestMediaPermission then either asks for missing permissions, resuming in
 * onRequestPermissionsResult, or calls operateData straight away. operateData creates a
 * ScanVideoSource with this activity as its listener, and onMediaLoaded builds the grid adapter
 * from the delivered list and the config. The confirm button's label and the returned result both
 * come from the shared GAMediaPick.instance.videoList.
 */
package com.priberix.media.picker.video.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.base.GABaseActivity
import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.config.MediaPickConfig
import com.priberix.media.picker.databinding.ActivityGaVideoPickerBinding
import com.priberix.media.picker.model.GAVideoModel
import com.priberix.media.picker.util.getDp2px
import com.priberix.media.picker.video.GAVideoPick
import com.priberix.media.picker.video.ScanVideoSource
import com.priberix.media.picker.video.adapter.VideoListAdapter
import com.vinpin.selectorhelper.ShapeHelper
import java.io.Serializable

/**
 * Implements VideoSourceListener so that initData can pass itself to ScanVideoSource and receive
 * results in onMediaLoaded.
 */
class GAVideoPickerActivity : GABaseActivity(), ScanVideoSource.VideoSourceListener {

    // Inflated and set as content view on first access
    private val binding : ActivityGaVideoPickerBinding by lazy { ActivityGaVideoPickerBinding.inflate(layoutInflater).also { setContentView(it.root) } }

    /**
     * Stays null until operateData runs, which happens only once the permission checks pass.
     */
    private var scanVideoSource: ScanVideoSource? = null

    /**
     * Replaced with a new adapter on every onMediaLoaded call.
     */
    private var videoListAdapter: VideoListAdapter? = null

    /**
     * This field and the four below are copied from the config in onCreate, before any permission
     * request.
     */
    private var duration  = 0L
    private var videoSize = 0L
    private var recordMessage = ""
    private var count = 1
    private var chooseType = MediaPickConfig.ChooseType.SINGLE_CHOOSE_TYPE
    /**
     * Null only until onCreate reads it; onCreate finishes when the extra is missing, so the later
     * config!! in onMediaLoaded depends on that early exit.
     */
    private var config: IVideoPickConfig? = null
    // 读取视频所需的存储权限，随系统版本而不同；已获得写存储权限时沿用它
    @get:SuppressLint("InlinedApi")
    private val storagePermission get() = when {
        // Being a getter, this is re-evaluated on every access. Once write access is granted, it
        // yields WRITE_EXTERNAL_STORAGE on any API level.
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED -> Manifest.permission.WRITE_EXTERNAL_STORAGE
        // API 33 and above, for example, asks for READ_MEDIA_VIDEO; API 30 to 32 falls to
        // READ_EXTERNAL_STORAGE.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Manifest.permission.READ_MEDIA_VIDEO
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> Manifest.permission.READ_EXTERNAL_STORAGE
        else -> Manifest.permission.WRITE_EXTERNAL_STORAGE
    }

    private fun initData() {
        scanVideoSource = ScanVideoSource(this@GAVideoPickerActivity, this)
    }

    private fun initView() {
    }

    /**
     * Shared continuation for both the no-request path and each granted permission callback.
     */
    private fun operateData() {
        initView()
        initData()
    }

    private fun requestMediaPermission() {
        // Below API 23, permissions are granted at install time, so control goes directly to
        // operateData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // When both permissions are missing, one combined request is made with storage at
            // index 0 and camera at index 1, the order the REQUEST_CODE branch checks.
            if (ContextCompat.checkSelfPermission(this@GAVideoPickerActivity, storagePermission) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this@GAVideoPickerActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@GAVideoPickerActivity, arrayOf(storagePermission,Manifest.permission.CAMERA), REQUEST_CODE)
                // Each branch returns so that operateData runs only once, from the callback.
                return
            }
            if (ContextCompat.checkSelfPermission(this@GAVideoPickerActivity, storagePermission) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this@GAVideoPickerActivity, arrayOf(storagePermission), REQUEST_CODE_WRITE_EXTERNAL_STORAGE)
                return
            }
            if (ContextCompat.checkSelfPermission(this@GAVideoPickerActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this@GAVideoPickerActivity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
                return
            }
        }
        operateData()
    }

    /**
     * Rebuilds the 13dp rounded gradient from the theme colours on every call. A count of 2, for
     * example, gives a white, fully opaque "确认(2)", while 0 dims the button to alpha 0.2.
     */
    private fun setRightTitle(count: Int){
        val drawable = ShapeHelper.getInstance().cornerRadius(getDp2px(13)).gradient(2, arrayOf(GAMediaPick.instance.themeConfig.themeStartColor, GAMediaPick.instance.themeConfig.themeEndColor)).create()
        val toolbarRightTitle = binding.toolbarRightTitle
        if (count > 0){
            toolbarRightTitle?.setTextColor(Color.WHITE)
            toolbarRightTitle?.alpha = 1f
            toolbarRightTitle?.background = drawable
            toolbarRightTitle?.text = "确认(${count})"
        }else{
            toolbarRightTitle?.alpha = 0.2f
            toolbarRightTitle?.background = drawable
            toolbarRightTitle?.text = "确认"
        }
    }

    companion object {
        private val TAG = GAVideoPickerActivity::class.java.simpleName
        /**
         * These three codes tell the callback which permission set was requested and how many
         * results to check.
         */
        const val REQUEST_CODE = 100
        const val REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 101
        const val REQUEST_CODE_CAMERA = 102
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra casts to null and takes the toast-and-finish path. An extra of another
        // type would make this cast throw.
        config = intent.getSerializableExtra("item_video_pick_config") as IVideoPickConfig?
        if (config != null) {
            duration = config!!.duration
            videoSize = config!!.size
            recordMessage = config!!.recordMessage
            count = config!!.count
            chooseType = config!!.chooseType
        } else {
            Toast.makeText(this@GAVideoPickerActivity, "传入的配置不能为空", Toast.LENGTH_SHORT).show()
            finish()
            // Returning here skips the permission request for a finished activity.
            return
        }
        requestMediaPermission()
    }

    override fun onMediaLoaded(mediaList: List<GAVideoModel>) {
        Log.d(TAG, mediaList.toString())
        // Safe because onCreate returns before any scan when the config is null.
        videoListAdapter = VideoListAdapter(this, mediaList, config!!)
        val rippleLayoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        val rippleVideoRV = binding.rippleVideoRV
        rippleVideoRV.layoutManager = rippleLayoutManager
        (rippleVideoRV.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rippleVideoRV.adapter = videoListAdapter
        // Clicks refresh the label from the shared GAMediaPick list, not from the adapter, so the
        // label shows whatever that list holds after the click.
        videoListAdapter?.itemClickListener = { view, mode, position -> setRightTitle(GAMediaPick.instance.videoList.size) }
        // Sets the initial label, which covers items already in the shared list before this scan.
        setRightTitle(GAMediaPick.instance.videoList.size)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            REQUEST_CODE->{
                // Results are indexed in the order of the request array: index 0 is
                // storagePermission and index 1 is CAMERA. An empty result array, which
                // Android can deliver when the request is interrupted, is treated as a denial.
                if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    operateData()
                }else{
                    Toast.makeText(this@GAVideoPickerActivity, "权限被拒绝", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            // Only storage was requested here, so a single result at index 0 decides.
            REQUEST_CODE_WRITE_EXTERNAL_STORAGE->{
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    operateData()
                }else{
                    Toast.makeText(this@GAVideoPickerActivity, "权限被拒绝", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            // Only camera was requested here; an empty result array counts as a denial.
            REQUEST_CODE_CAMERA->{
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    operateData()
                }else{
                    Toast.makeText(this@GAVideoPickerActivity, "权限被拒绝", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Runs on every resume, so the label is recomputed from the shared list and the click
     * listeners are replaced each time.
     */
    override fun onResume() {
        super.onResume()

        binding.toolbarCenterTitle?.text = "所有视频"

        // The navigation icon is removed; the left text title below acts as the cancel control.
        binding.toolbar?.navigationIcon = null

        setRightTitle(GAMediaPick.instance.videoList.size)

        val drawable = ShapeHelper.getInstance().cornerRadius(getDp2px(13)).gradient(2, arrayOf(GAMediaPick.instance.themeConfig.themeStartColor, GAMediaPick.instance.themeConfig.themeEndColor)).create()
        binding.toolbarRightTitle?.background = drawable
        binding.toolbarRightTitle?.setOnClickListener{
            val selectVideoList = GAMediaPick.instance.videoList
            // With an empty selection, a tap does nothing and the picker stays open.
            if (selectVideoList.size>0){
                GAVideoPick.instance.selectVideoListListener?.selectVideoList(selectVideoList)
                // The listener is cleared after notifying it, so a later confirmation cannot call
                // the same listener again.
                GAVideoPick.instance.selectVideoListListener = null
                val intent = Intent()
                // Passes the shared list itself under "result_video_list"; the cast throws if the
                // runtime list is not Serializable.
                intent.putExtra("result_video_list", selectVideoList as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        binding.toolbarLeftTitle?.apply {
            text = "取消"
            setTextColor(Color.parseColor("#ffffff"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            // Finishing without setResult leaves the caller with Android's default
            // RESULT_CANCELED.
            setOnClickListener{
                this@GAVideoPickerActivity.finish()
            }
        }


    }


}
