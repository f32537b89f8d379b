package com.priberix.media.picker.video.activity

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.priberix.media.picker.databinding.ActivityGaVideoPreviewBinding
import com.priberix.media.picker.video.VIDEO_TITLE
import com.priberix.media.picker.video.VIDEO_URL

/**
 * 视频（或音频）预览：本地路径或网络地址，打开即播放，离开页面暂停，关闭时释放
 */
class GAVideoPreviewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGaVideoPreviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGaVideoPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val url = intent.getStringExtra(VIDEO_URL)
        if (url.isNullOrEmpty()) {
            Toast.makeText(this, "视频地址为空", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        binding.videoPreview.setUp(url, false, intent.getStringExtra(VIDEO_TITLE) ?: "")
        binding.videoPreview.startPlayLogic()
    }

    override fun onPause() {
        super.onPause()
        binding.videoPreview.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        binding.videoPreview.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::binding.isInitialized) binding.videoPreview.release()
    }
}
