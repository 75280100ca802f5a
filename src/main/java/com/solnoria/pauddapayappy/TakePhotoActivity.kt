package com.solnoria.pauddapayappy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.ImageModel
import com.solnoria.pauddapayappy.general.utils
import com.solnoria.pauddapayappy.sync.SyncService

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Crop photo screen (a fragment, shown in HomeActivity's frame). The farmer taps what the photo
 * shows on the crop_type_dialog rows, the camera takes it, and the photo is stored as a pending
 * imageData row for SyncService to upload.
 */
class TakePhotoActivity : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Row statuses. DbHelper.readImaages reads back only 0 and 2: pending rows get the photo
         * upload, ONLY_CROPTYPE rows (photo already on the server) send just the crop info, and
         * uploaded rows are left out.
         */
        const val STATUS_PENDING = 0
        const val STATUS_UPLOADED = 1
        const val STATUS_ONLY_CROPTYPE = 2
        private const val REQUEST_TAKE_PHOTO = 0

        fun newInstance(): TakePhotoActivity {
            return TakePhotoActivity()
        }
    }

    private var cropType = "Crop"
    private var imageFilePath = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.crop_type_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unlike the setup screens, all rows show here: farm, new crop, new harvest and the crops.
        for (id in listOf(R.id.ll_container_farm, R.id.ll_container_new_crop, R.id.ll_container_new_harvest,
                R.id.ll_container_other, R.id.ll_container_cotton, R.id.ll_container_maize,
                R.id.ll_container_sugarcane, R.id.ll_container_wheat, R.id.ll_container_rice)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        cropType = when (v?.id) {
            R.id.ll_container_farm -> "Farm"
            R.id.ll_container_new_crop -> "New Crop"
            R.id.ll_container_new_harvest -> "New Harvest"
            R.id.ll_container_other -> "Other"
            R.id.ll_container_cotton -> "Cotton"
            R.id.ll_container_maize -> "Maize"
            R.id.ll_container_sugarcane -> "Sugarcane"
            R.id.ll_container_wheat -> "Wheat"
            R.id.ll_container_rice -> "Rice"
            else -> return
        }
        openCamera()
    }

    // Same as Step1Activity.openCamera: the camera writes into a new file through the FileProvider.
    private fun openCamera() {
        try {
            val file = createImageFile()
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
                val uri = FileProvider.getUriForFile(
                    requireContext(),
                    "com.solnoria.pauddapayappy.provider", file
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        } catch (ex: IOException) {
            Toast.makeText(context, "Could not create file!", Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (!storageDir!!.exists()) {
            storageDir.mkdirs()
        }
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
            imageFilePath = absolutePath
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture stores nothing.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            val context = requireContext()
            val imageData = ImageModel(
                imei = utils(context).getDeviceIMEI(context),
                fileName = File(imageFilePath).name,
                imageUrl = imageFilePath,
                status = STATUS_PENDING,
                timesStamp = (System.currentTimeMillis() / 1000).toString(),
                imageCropType = cropType
            )
            DbHelper(context).insertImage(imageData)
            context.startService(Intent(context, SyncService::class.java))
        }
    }
}
