/*
 * Shows the device's audio files in a list for picking and returns the chosen ones. onCreate reads
 * the pick config from the intent and closes the screen if it is missing. requestMediaPermission
 * then asks for whichever of the storage and record-audio permissions are missing, and only once
 * both are held does operateData create a ScanAudioSource with this activity as its listener.
 * onMediaLoaded fills the RecyclerView, and each item click refreshes the confirm button from the
 * selection kept in GAMediaPick. Confirming hands that shared selection to the one-shot listener
 * in GAAudioPick and returns it to the caller as an activity result.
 */
package com.priberix.media.picker.audio.activity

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.audio.GAAudioPick
import com.priberix.media.picker.audio.ScanAudioSource
import com.priberix.media.picker.audio.adapter.AudioListAdapter
import com.priberix.media.picker.base.GABaseActivity
import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.config.MediaPickConfig
import com.priberix.media.picker.databinding.ActivityGaAudioBinding
import com.priberix.media.picker.model.GAVideoModel
import com.priberix.media.picker.util.getDp2px
import com.vinpin.selectorhelper.ShapeHelper
import java.io.Serializable

class GAAudioActivity: GABaseActivity(), ScanAudioSource.AudioSourceListener {
    /**
     * Must be non-null: onCreate closes the activity when it is null, so later code such as
     * onMediaLoaded reads it with !!.
     */
    private var config: IVideoPickConfig? = null
    private var scanAudioSource: ScanAudioSource? = null
    private var recordMessage: String = ""
    /**
     * duration, videoSize, recordMessage, count and chooseType are copied from the config in
     * onCreate, before any permission request runs; the defaults here only hold until then.
     */
    private var duration: Long = 0
    private var videoSize: Long = 0
    private var count: Int = 1
    private var chooseType: MediaPickConfig.ChooseType = MediaPickConfig.ChooseType.SINGLE_CHOOSE_TYPE
    private lateinit var binding: ActivityGaAudioBinding
    // 需要申请的权限
    private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    // 读取音频所需的存储权限，随系统版本而不同；已获得写存储权限时沿用它
    @get:SuppressLint("InlinedApi")
    private val storagePermission get() = when {
        // A getter, so the choice is made again on every read. For example, on API 33 without
        // WRITE_EXTERNAL_STORAGE granted, the first branch fails and READ_MEDIA_AUDIO is returned.
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED -> Manifest.permission.WRITE_EXTERNAL_STORAGE
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Manifest.permission.READ_MEDIA_AUDIO
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> Manifest.permission.READ_EXTERNAL_STORAGE
        else -> Manifest.permission.WRITE_EXTERNAL_STORAGE
    }

    companion object{
        private val TAG = GAAudioActivity::class.java.simpleName
        /**
         * Used only when both permissions are missing and are requested together;
         * onRequestPermissionsResult then needs both results granted.
         */
        const val REQUEST_CODE = 100
        const val REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 101
        const val REQUEST_CODE_RECORD_AUDIO = 102
    }

    /**
     * Passes this activity as the AudioSourceListener, whose onMediaLoaded receives the scanned
     * list; it is reached only after the permissions are held.
     */
    private fun initData(){
        scanAudioSource = ScanAudioSource(this, this)
    }

    private fun initView(){

    }

    private fun operateData(){
        initView()
        initData()
    }

    /**
     * Makes one of three requests so the result handler knows how many grants to expect: both
     * permissions under REQUEST_CODE, or a single one under its own code. When nothing is missing,
     * or below API 23, where there is no runtime request, it goes straight to operateData.
     */
    @SuppressLint("InlinedApi")
    private fun requestMediaPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    storagePermission
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        storagePermission,
                        Manifest.permission.RECORD_AUDIO
                    ), REQUEST_CODE
                )
            } else if (ContextCompat.checkSelfPermission(
                    this,
                    storagePermission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        storagePermission
                    ), REQUEST_CODE_WRITE_EXTERNAL_STORAGE
                )
            } else if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.RECORD_AUDIO
                    ), REQUEST_CODE_RECORD_AUDIO
                )
            } else {
                operateData()
            }
        } else {
            operateData()
        }
    }

    /**
     * Both states use a rounded gradient from the theme's start and end colours. With count 3 the
     * text reads 确认(3) at full opacity; with 0 it is plain 确认 at 20% opacity. The text colour is
     * set only in the positive branch.
     */
    private fun setRightTitle(count: Int){
        val drawable = ShapeHelper.getInstance().cornerRadius(getDp2px(13)).gradient(2,
            arrayOf<String?>(
                GAMediaPick.getInstance().themeConfig.themeStartColor,
                GAMediaPick.getInstance().themeConfig.themeEndColor
            )
        ).create();
        if(count > 0){
            this.toolbarRightTitle?.setTextColor(Color.WHITE)
            this.toolbarRightTitle?.alpha = 1.0f
            this.toolbarRightTitle?.background = drawable
            this.toolbarRightTitle?.text = "确认(" + count + ")"
        }else {
            this.toolbarRightTitle?.alpha = 0.2f
            this.toolbarRightTitle?.background = drawable
            this.toolbarRightTitle?.text = "确认"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGaAudioBinding.inflate(layoutInflater);
        setContentView(binding.root)
        // The config arrives through getSerializableExtra; a missing extra yields null and ends
        // the screen below.
        this.config = intent.getSerializableExtra("item_audio_pick_config") as IVideoPickConfig?
        if(this.config != null){
            this.duration = config!!.duration
            this.videoSize = config!!.size
            this.recordMessage = config!!.recordMessage
            this.count = config!!.count
            this.chooseType = config!!.chooseType
        }else {
            Toast.makeText(this, "传入的配置不能为空", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Permissions are requested only after the config has been read, so the scan never starts
        // without a config.
        requestMediaPermission()
    }


    override fun onMediaLoaded(mediaList: List<GAVideoModel>) {
        Log.d(TAG, mediaList.toString())
        val audioAdapter = AudioListAdapter(this, mediaList, config!!)
        binding.rippleAudioRV.layoutManager = LinearLayoutManager(this)
        binding.rippleAudioRV.adapter = audioAdapter
        (binding.rippleAudioRV.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false;
        // The callback ignores its arguments and rereads the size of GAMediaPick's shared
        // audioList, so the button shows the count held there rather than anything kept by the
        // adapter.
        audioAdapter.itemClickListener = { view, model, position ->
            setRightTitle(GAMediaPick.getInstance().audioList.size)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE -> {
                // Index 1 exists only for the two-permission request made with REQUEST_CODE. An
                // empty result, for example a cancelled dialog, is treated as a denial.
                if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    operateData();
                } else {
                    Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();
                    finish()
                }
            }

            REQUEST_CODE_WRITE_EXTERNAL_STORAGE -> {
                // A single-permission request has one result, so only index 0 is checked; granting
                // it starts the scan, and denying it closes the screen.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    operateData();
                } else {
                    Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();
                    finish()
                }
            }
            REQUEST_CODE_RECORD_AUDIO -> {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    operateData();
                } else {
                    Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();
                    finish()
                }
            }

            else -> {}
        }
        // Passed on after handling so GABaseActivity still receives the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        this.toolbarCenterTitle?.text = "所有音频"
        this.toolbar?.navigationIcon = null
        // Each resume redraws the confirm button in its empty state and sets the toolbar click
        // handlers again.
        setRightTitle(0)
        binding.toolbarLeftTitle.text = "取消"
        binding.toolbarLeftTitle.setTextColor(Color.parseColor("#ffffff"))
        binding.toolbarLeftTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f)
        binding.toolbarLeftTitle.setOnClickListener {
            finish()
        }
        binding.toolbarRightTitle.setOnClickListener {
            val list = GAMediaPick.getInstance().audioList
            // With an empty selection the confirm tap does nothing, matching the dimmed button.
            if(list.size > 0){
                GAAudioPick.getInstance().selectAudioListener?.selectAudioList(list)
                // Cleared after the call, so a registered listener is notified at most once.
                GAAudioPick.getInstance().selectAudioListener = null
                val intent = Intent()
                // The same list is also returned to the caller under result_audio_list; the cast
                // needs the list object to be Serializable at runtime.
                intent.putExtra("result_audio_list", list as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
