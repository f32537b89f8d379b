/*
 * Intermediate screen for taking a photo. It asks for the camera permission if needed, creates a
 * target file, starts the system camera with a FileProvider URI, and checks the written file when
 * the camera returns. Each path it handles ends in finishWith, which sets the result, passes the
 * file or null to GAImagePick.deliverPhoto and closes the screen. photoFile is its only state and
 * survives recreation through the saved bundle.
 */
package com.priberix.media.picker.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.media.picker.databinding.ActivityGaTakePhotoAgencyBinding
import com.priberix.media.picker.image.GAImagePick
import java.io.File

/**
 * 拍照的中转页面：申请相机权限，打开系统相机把照片写到应用目录，结果交给 GAImagePick 后关闭
 */
class GATakePhotoAgencyActivity : AppCompatActivity() {

    /**
     * Set only once a camera app is found; onActivityResult reads it to check the capture.
     */
    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityGaTakePhotoAgencyBinding.inflate(layoutInflater).root)
        // On recreation only restore the file and wait for onActivityResult; asking again here
        // would start a second capture.
        if (savedInstanceState != null) {
            photoFile = savedInstanceState.getSerializable(KEY_PHOTO_FILE) as File?
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        } else {
            openCamera()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_PHOTO_FILE, photoFile)
    }

    private fun openCamera() {
        try {
            // Falls back to internal storage when the external files dir is unavailable; the
            // FileProvider paths must cover the dir used, or getUriForFile throws into the catch.
            val dir = File(getExternalFilesDir(null) ?: filesDir, "GAMediaPick")
            dir.mkdirs()
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
            // The authority is the package name plus ".GAMediaPickProvider", so the manifest
            // provider must declare exactly that.
            val uri = FileProvider.getUriForFile(this, "$packageName.GAMediaPickProvider", file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            if (intent.resolveActivity(packageManager) == null) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show()
                finishWith(null)
                return
            }
            photoFile = file
            startActivityForResult(intent, REQUEST_CAPTURE)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            finishWith(null)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA_PERMISSION) return
        // An empty grantResults means the request was interrupted, and it is treated like a
        // denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show()
            finishWith(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) return
        val file = photoFile
        // A zero-length file means nothing was written, so even RESULT_OK counts as failure.
        if (resultCode == Activity.RESULT_OK && file != null && file.length() > 0) {
            finishWith(file)
        } else {
            // Removes the empty or partial file; delete() just returns false if no file exists.
            file?.delete()
            finishWith(null)
        }
    }

    private fun finishWith(file: File?) {
        setResult(if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        // Invokes the lambda stored by GAImagePick.takePhoto before finishing; deliverPhoto clears
        // it, so it fires once.
        GAImagePick.getInstance().deliverPhoto(file)
        finish()
    }

    companion object {
        private const val REQUEST_CAMERA_PERMISSION = 200
        private const val REQUEST_CAPTURE = 201
        private const val KEY_PHOTO_FILE = "photo_file"
    }
}
