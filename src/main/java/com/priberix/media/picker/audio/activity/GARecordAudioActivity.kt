/*
 * Records audio through RecordManager, set to MP3 at 44100 Hz with 16-bit PCM and written to a
 * Record folder on external storage. One button toggles between recording and pausing, and isStart
 * and isPause decide whether it calls start, pause or resume; the other button stops and resets
 * both flags. Listeners registered in initRecordEvent show the recorder state as text, feed FFT
 * data to the wave view and show the finished file's path in a toast. Any recording is stopped
 * when the screen resumes and when it stops, and the listeners are registered again on resume.
 */
package com.priberix.media.picker.audio.activity

import android.media.AudioFormat
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import com.priberix.media.picker.base.GABaseActivity
import com.priberix.media.picker.databinding.ActivityGaRecordAudioBinding
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.recorder.RecordHelper
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import java.io.File
import java.util.Locale

class GARecordAudioActivity: GABaseActivity() {
    private lateinit var binding: ActivityGaRecordAudioBinding
    /**
     * Obtained through getInstance, so the format, folder and listeners set below are applied to
     * that shared instance.
     */
    private val recordManager = RecordManager.getInstance();
    /**
     * isStart is true while recording; isPause marks a paused session, so the next tap calls
     * resume instead of start.
     */
    private var isStart: Boolean = false
    private var isPause: Boolean = false

    private fun doPlay(){
        if(isStart){
            recordManager.pause()
            binding.audioRecord?.text = "开始"
            isPause = true
            isStart = false
        }else {
            // Example: tap (start), tap (pause, isPause true), tap (resume). isPause stays true
            // after resuming and is cleared only by doStop.
            if(isPause) recordManager.resume() else recordManager.start()
            binding.audioRecord?.text = "暂停"
            isStart = true
        }
    }

    private fun doStop(){
        recordManager.stop()
        binding.audioRecord?.text = "开始"
        isPause = false
        isStart = false
    }

    private fun initData(){

    }

    private fun initRecordEvent(){
        recordManager.setRecordStateListener(object : RecordStateListener{
            override fun onStateChange(state: RecordHelper.RecordState) {
                when(state){
                    RecordHelper.RecordState.PAUSE -> binding.audioState?.text = "暂停中"
                    RecordHelper.RecordState.IDLE -> binding.audioState?.text = "空闲中"
                    RecordHelper.RecordState.RECORDING -> binding.audioState?.text = "录音中"
                    RecordHelper.RecordState.STOP -> binding.audioState?.text = "停止"
                    RecordHelper.RecordState.FINISH -> binding.audioState?.text = "录音结束"
                    else ->{}
                }
            }

            override fun onError(error: String) {

            }
        })

        recordManager.setRecordSoundSizeListener(object : RecordSoundSizeListener {
            override fun onSoundSize(soundSize: Int) {
            }
        })

        recordManager.setRecordResultListener(object : RecordResultListener {
            override fun onResult(result: File) {
                Toast.makeText(this@GARecordAudioActivity, "录音文件： " + result.absolutePath, Toast.LENGTH_SHORT).show()
            }
        })

        recordManager.setRecordFftDataListener(object : RecordFftDataListener {
            override fun onFftData(data: ByteArray?) {
                binding.audioView?.setWaveData(data)
            }
        })
    }

    private fun initView(){
        recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
        // Each setter's return value is passed back to changeRecordConfig, so the sample rate and
        // then the encoding are applied to the current config.
        recordManager.changeRecordConfig(recordManager.recordConfig.setSampleRate(44100));
        recordManager.changeRecordConfig(recordManager.recordConfig.setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        // Yields the external storage root followed by /Record/.
        val dir = String.format(Locale.getDefault(), "%s/Record/", Environment.getExternalStorageDirectory().absolutePath);
        recordManager.changeRecordDir(dir);

        binding.audioRecord.setOnClickListener {
          doPlay()
        }

        binding.stopRecord.setOnClickListener {
                doStop()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =  ActivityGaRecordAudioBinding.inflate(layoutInflater);
        setContentView(binding.root)
        initView()
        initData()
        initRecordEvent()
    }

    override fun onResume() {
        super.onResume()
        title = "录音"
        // Stops any recording left running and resets the flags, so the toggle button reads 开始
        // each time the screen comes back.
        doStop()
        initRecordEvent()
    }

    override fun onStop() {
        super.onStop()
        // Ends the recording whenever the activity is no longer visible.
        doStop()
    }
}
