/*
 * Shows one album's photos and videos in a three-column grid and lets the user add a photo, add a
 * video or delete the album. The Album comes in through the fragment arguments set by newInstance,
 * and the auth and token values come from prefs; asset lists, upload results and errors come back
 * as RxBus events handled in listenBus. A photo goes from the bottom sheet through a permission
 * check, ImageFileSelector and its callback to AlbumInteractor.addPhoto. A video goes from a
 * content picker through onActivityResult to uploadVideo, where FFmpeg re-encodes it and a
 * thumbnail is cut before AlbumInteractor.addVideo. imageFlag and videoFlag pick which route a
 * picker result takes, and uploadingFlag blocks new results until the running upload reports back.
 */
package nortenix.dilf.ui.home.album

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.GridLayoutManager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector
import fr.norvilio.azurkit.debug.AKTraceHelper
import java.io.File
import java.util.HashMap
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_album_detail.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.AlbumInteractor
import nortenix.dilf.domain.event.AssetsEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.FragRefresh
import nortenix.dilf.domain.event.PhotoEvent
import nortenix.dilf.domain.event.VideoEvent
import nortenix.dilf.domain.model.Album
import nortenix.dilf.listener.AlbumAddClickListener
import nortenix.dilf.listener.AlbumClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.DashboardActivity
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.util.Encr
import nortenix.dilf.util.FileUtil
import nortenix.dilf.util.ProgressRequestBody
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.Utils
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg
import nl.bravobit.ffmpeg.FFprobe
import nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.michaelbel.bottomsheet.BottomSheet
import org.michaelbel.bottomsheet.BottomSheetCallback
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import wseemann.media.FFmpegMediaMetadataRetriever

class AlbumDetailFragment : BaseFragment(),
    AlbumClickListener, AlbumAddClickListener {

    private val localClassName: String = "AlbumDetailFragment"

    /**
     * Read from the arguments in onFragmentStarted; the event handlers, upload code and delete
     * call all dereference it with !!, so it must be set before any of them runs.
     */
    var album: Album?=null

    /**
     * Stays null unless both credentials were present in onFragmentStarted, which is why the
     * AssetsEvent handler reaches it with ?.
     */
    private var adapter : AlbumDetailAddAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_album_detail
    }

    private var pDialog : SweetAlertDialog?=null
    /**
     * The file last returned by the image selector; it is set in the selector callback just before
     * being sent as a photo.
     */
    private var selectedPhotoFile: File?=null
    /**
     * These two flags route the next onActivityResult: imageFlag hands it to the image selector
     * and videoFlag to uploadVideo. Each bottom-sheet choice sets at most one of them, and the
     * delete and cancel choices clear both.
     */
    private var imageFlag =false
    private var videoFlag =false

    /**
     * True from the moment a picked file is handed to an upload until a PhotoEvent, VideoEvent or
     * ErrorEvent arrives or the video upload stops. onActivityResult and the AssetsEvent listener
     * both read it.
     */
    private var uploadingFlag: Boolean = false

    /**
     * Built in initiatePicker, which onFragmentStarted calls; permissionOperations and
     * onActivityResult use it with !!, so neither may run before that.
     */
    private var imageFileSelector: ImageFileSelector?=null

    val OPEN_MEDIA_PICKER = 1

    override fun onFragmentStarted() {
        Log.v("TAG", localClassName)

        // Throws if the fragment was created without the bundle that newInstance puts in place.
        album = (arguments!!.getSerializable(INTENT_ALBUM) as Album)

        var auth: String? = prefs(baseActivity as AppCompatActivity).getString("auth", null)

        // The token is kept on the fragment, and later handlers reuse it with !! instead of
        // reading prefs again.
        token =  prefs(baseActivity as AppCompatActivity).getString("token", null)

        videoFlag = false
        imageFlag = false

        // Check if we have read or write permission
        val writePermission = isReadWritePermitted()

        tvBack.setOnClickListener({ (activity as DashboardActivity).onBackPressed()})

        // Deletes the album straight away, with no confirmation step, unlike the bottom-sheet
        // route.
        view!!.findViewById<ImageView>(R.id.ivBottomMenu).setOnClickListener({
            videoFlag = false
            imageFlag = false
            deleteAlbumUser()
        })

        tvAlbumName!!.text = album?.name

        // Both credentials must be non-null and non-empty; otherwise the grid is never set up and
        // the user is sent to pre-registration.
        if(auth != null && auth.isNotEmpty() && token!=null && token!!.isNotEmpty()) {

            token =
                prefs(baseActivity as AppCompatActivity).getString("token", null)

            var layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
            rvAlbumDetail!!.layoutManager = layoutManager
            adapter = AlbumDetailAddAdapter()
            adapter!!.setRemoveAction(true)
            // The fragment implements both listener interfaces, so it is registered here to
            // receive the adapter's callbacks.
            adapter!!.setOnItemSelected(this)
            rvAlbumDetail!!.adapter = adapter

            // Nothing is returned here; the grid is filled when an AssetsEvent arrives in
            // listenBus.
            AlbumInteractor.listAlbumAssets(token!!, auth, album!!.id.toString())
        }else{
            PreRegisterActivity.start(
                activity)
        }

        // Needs a live activity, since the picker reads the display size through requireActivity.
        initiatePicker()

        album_detail_editProfile.setOnClickListener({
        })

        relClose.setOnClickListener({
            relClose.visibility = View.GONE
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        println("album detail user  visibility : $isVisibleToUser")
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        println("album detail menu visibility : $menuVisible")
    }

    override fun listenBus() {

        // Each subscription goes into subscriptions, so the handlers below share the fragment's
        // flags and its token.
        subscriptions.add(RxBus.listen(AssetsEvent::class.java).subscribe { event->
            if(!uploadingFlag){
                hideProgress2()
            }
            try {
                // Exceptions thrown while applying the list are caught and dropped, so a failed
                // update leaves the grid as it was.
                adapter?.setAssets(event.assets)
            }catch (e: Exception){

            }
        })

        subscriptions.add(RxBus.listen(PhotoEvent::class.java).subscribe { event->
            hideProgress2()

            try {
                // The photo upload is finished, so the gate and the image mode are cleared before
                // the asset list is requested again.
                uploadingFlag = false
                imageFlag = false

                // Stops here if the fragment has lost its activity, since the prefs read below
                // casts baseActivity.
                baseActivity ?: return@subscribe

                var auth: String? =
                    prefs(baseActivity as AppCompatActivity).getString("auth", null)
                AlbumInteractor.listAlbumAssets(token!!, auth!!, album!!.id.toString())

            }catch (e: Exception){

            }
        })

        subscriptions.add(RxBus.listen(VideoEvent::class.java).subscribe { event->
            hideProgress2()

            try {
                // Same steps as the photo handler, but clears the video mode instead.
                uploadingFlag = false

                videoFlag = false
                baseActivity ?: return@subscribe

                var auth: String? =
                    prefs(baseActivity as AppCompatActivity).getString("auth", null)
                AlbumInteractor.listAlbumAssets(token!!, auth!!, album!!.id.toString())
            }catch (e: Exception){

            }
        })

        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe { event ->
            hideProgress2()
            // Any error clears the upload gate, but imageFlag and videoFlag stay as they were.
            uploadingFlag = false

            try {
                baseActivity?.let { showSnackBar(it, event.errorMessage) }
            }catch (e: Exception){

            }

        })
    }

    companion object {
        /**
         * Bundle key shared by newInstance and onFragmentStarted.
         */
        private val INTENT_ALBUM = "album"

        /**
         * Wraps the album as a Serializable argument so onFragmentStarted can read it back once
         * the fragment is attached.
         */
        fun newInstance(album: Album) : AlbumDetailFragment {
            var frag = AlbumDetailFragment()
            var bundle = Bundle()
            bundle.putSerializable(INTENT_ALBUM, album);
            frag.setArguments(bundle)
            return frag;
        }
    }

    /**
     * Opens another detail fragment for the tapped album on top of this one through
     * DashboardActivity.
     */
    override fun onAlbumClicked(album: Album) {
        (activity as DashboardActivity).addFragment(newInstance(album), "album")
    }

    override fun onAlbumClicked() {
          showBottomSheet()
    }

    private fun showBottomSheet() {
        // The index in this array is the which value matched below: 0 photo, 1 video, 2 delete, 3
        // cancel.
        val arr = arrayOf("Upload Photo", "Upload Video", "Delete Album", "Cancel")
        val builder = BottomSheet.Builder(requireContext())
        builder
            .setWindowDimming(80)
            .setTitleMultiline(true)

            .setBackgroundColor(Color.parseColor("#000000"))
            .setTitleTextColor(Color.parseColor("#8e8e8e"))
            .setItemTextColor(Color.parseColor("#ffffff"))
            .setCellHeight(200)
            .setFullWidth(true)
            .setDividers(true)

            .setItems(arr) { dialog, which ->
                when (which) {
                    0 ->{
                        // The permission check is asynchronous and the selector only opens in
                        // onGranted, so the flags set on the next lines are in place before any
                        // picker result comes back.
                        permissionOperations()
                        videoFlag = false
                        imageFlag = true
                }
                    1 -> {
                        videoFlag = true
                        imageFlag = false
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        // onActivityResult does not compare against 34; it picks the video route
                        // because videoFlag is now true.
                        startActivityForResult(intent, 34)
                    }
                    2 ->{
                        videoFlag = false
                        imageFlag = false

                    // Unlike the other choices, this one does not dismiss the sheet itself.
                    deleteAlbumUser()
                }

                    3 ->{
                        videoFlag = false
                        imageFlag = false

                        dialog.dismiss()
                    }
                }
            }

        builder.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {

            }
        })
        builder.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {

            }
        })

         builder.setCallback(object : BottomSheetCallback {
             override fun onShown() {

             }
             override fun onDismissed() {

             }
         })

        // The title is set last, on the built sheet, and show() displays it.
        builder.setTitle("Options").show()

    }


     /**
      * Reads fresh credentials into locals that hide the fragment's token field, then sends the
      * encrypted parameter map together with the plain values to userAlbumRemove on an io thread
      * and handles the reply on the main thread.
      */
     fun deleteAlbumUser() {
        var auth = prefs(baseActivity as AppCompatActivity).getString("auth", null);
        var token =  prefs(baseActivity as AppCompatActivity).getString("token", null)

                var params: MutableMap<String, String> = HashMap()

                params["token"] = token!!
                params["auth"] = auth!!
                params["id"] = album!!.id.toString()

                DilfApi.dilfService.userAlbumRemove(Encr.getParamsEncr(params), token, auth, album!!.id.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response ->
                            AlbumInteractor.onSuccess(response)

                            nortenix.dilf.util.Log.v("response",response.toString())

                            // Only a true status leads to the snackbar, leaving the screen and
                            // publishing FragRefresh; a false status is passed to
                            // AlbumInteractor.onSuccess and nothing more.
                            if (response.status) {
                                setResponse("Album deleted successfully")
                                RxBus.publish(FragRefresh("1"))
                            }
                        },
                        { error ->

                            AlbumInteractor.onError(error)


                        }
                    )
            }

    /**
     * Shows the message on the activity and then goes back, which removes this fragment once its
     * album is gone.
     */
    fun setResponse(s: String) {
        baseActivity?.let { showSnackBar(it, s) }
        baseActivity?.onBackPressed()
    }

    /**
     * Request code used by checkReadWritePermission and showFileChooser.
     */
    private val PERMISSIONS_READ_WRITE = 123

    /**
     * Asks for camera and both storage permissions together; only the granted case is handled
     * here, and it opens the image selector with request code 2, whose result onActivityResult
     * forwards back to the selector.
     */
    private fun permissionOperations() {


        val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        Permissions.check(
            requireContext(),
            permissions,
            null,
            null,
            object : PermissionHandler() {
                override fun onGranted() {
                    imageFileSelector!!.selectImage(requireActivity(), 2)
                }
            })
    }


    /**
     * Reads the file path, size and duration for a media uri from the content resolver and logs
     * all three, returning only the path. Duration comes in milliseconds and is logged in seconds,
     * so 125000 becomes 125.
     */
    private fun getPath(uri: Uri): String {
        val projection = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION
        )
        var cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null)
        cursor!!.moveToFirst()

        val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
        val size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))
        val duration =
            TimeUnit.MILLISECONDS.toSeconds(
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)).toLong()
            )

        android.util.Log.d("TAG", "size: $size")
        android.util.Log.d("TAG", "path: $path")
        android.util.Log.d("TAG", "duration: $duration")

        return path
    }

    /**
     * A null uri gives null without querying; otherwise the path from getPath is wrapped in a
     * File.
     */
    private fun getFile(uri: Uri?): File? {
        return if (uri != null) {
            val path: String? = getPath(uri)
            if (path != null) File(path) else null
        } else {
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // While an upload is running, every result is ignored, so a second pick cannot start
        // another upload.
        if (uploadingFlag) {
            return
        } else {
            if (videoFlag) {
                // A cancelled pick gives no data; returning here leaves videoFlag set, so the next
                // result still takes the video route.
                if(data==null){
                    return
                }

                val uri = data.data

                if (uri != null) {
                    uploadingFlag = true
                    uploadVideo(uri)
                }
            }

            if(imageFlag) {
                // The selector matches requestCode against the code it was started with (2) and
                // reports back through the callback set in initiatePicker, which sets uploadingFlag
                // when it starts an upload.
                imageFileSelector!!.onActivityResult(requireContext(), requestCode, resultCode, data);
            }
        }
    }


    /**
     * Shows progress, re-encodes the picked video next to the original, cuts a thumbnail and hands
     * both to AlbumInteractor.addVideo. Every early exit goes through uploadVideoStopped, which
     * clears the gate set in onActivityResult.
     */
    private fun uploadVideo(videoUri: Uri) {

        showProgress2()

        // Get the path of the video from the Uri.
        val videoPath = FileUtil.getPathFromURI(activity, videoUri)
        val file = File(videoPath)
        // The suffix is between 0 and 99999, so for /sdcard/DCIM/clip.mp4 and 4821 the output is
        // /sdcard/DCIM/clip-compressed-4821.mp4, with the original extension kept.
        val randomNumber = Random().nextInt(100000)
        val filenameWithoutExtension: String = file.nameWithoutExtension
        val extension: String = file.extension

        var videoCompressedPath: String
        videoCompressedPath = if (file.parentFile != null) {
            val parentFile = file.parentFile
            parentFile!!.absolutePath + "/" + filenameWithoutExtension + "-compressed-" + randomNumber + "." + extension
        } else {
            // With no parent folder, the output name is a bare relative name.
            filenameWithoutExtension + "-compressed-" + randomNumber + "." + extension
        }

        // Check if video is accessible.
        if (file.exists() && file.canRead()) {
            // Get a thumbnail preview.
            val retriever = FFmpegMediaMetadataRetriever()
            retriever.setDataSource(videoPath)
            var bitmapRepresentation = retriever.getFrameAtTime(2000, 3)
            // A rotate value such as "90" is parsed as 90f below, and the thumbnail is turned by
            // that amount so it matches the video.
            val rotationString = retriever.extractMetadata("rotate")
            retriever.release()

            if (rotationString != null && rotationString.isNotEmpty()) {
                val rotation = java.lang.Float.valueOf(rotationString)
                bitmapRepresentation = Utils.RotateBitmap(bitmapRepresentation, rotation)
            }

            if (bitmapRepresentation == null) {
                uploadVideoStopped("bitmapRepresentation of the thumbnail is null")
                return
            }

            // Create the "thumb" part.
            val thumbImage = Utils.persistImage(context, bitmapRepresentation, "thumb-dilf", 80)
            val MEDIA_TYPE_IMG = MediaType.parse("image/jpeg")
            if (MEDIA_TYPE_IMG == null) {
                uploadVideoStopped("mediaType is null")
                return
            }

            // The thumbnail goes up as a JPEG in the form field "thumb".
            val thumbRequestBody = RequestBody.create(MEDIA_TYPE_IMG, thumbImage)
            val thumbImageMultipartBody = MultipartBody.Part.createFormData("thumb", thumbImage.name, thumbRequestBody)

            // Processing video via ffmpeg.
            if (!FFmpeg.getInstance(activity).isSupported) {
                uploadVideoStopped("mediaType is null")
                return
            }
            val ffmpeg = FFmpeg.getInstance(context)
            // Any running FFmpeg job is ended first, so execute below can start this one.
            if (ffmpeg.isCommandRunning) {
                ffmpeg.killRunningProcesses()
            }
            try {
                // Video compression

                ffmpeg.execute(
                    arrayOf(
                        "-i",
                        videoPath,
                        videoCompressedPath
                    ), object : ExecuteBinaryResponseHandler() {

                        // Runs once encoding is done; uploadingFlag stays true until a VideoEvent
                        // or ErrorEvent comes back from addVideo.
                        override fun onSuccess(message: String) {
                            var auth = prefs(baseActivity as AppCompatActivity).getString("auth", null);
                            var id = album!!.id.toString()

                            val body = File(videoCompressedPath)
                            uploadVideoPrintFileCharacteristics(body)

                            // The MIME type is looked up from the original uri, but the bytes sent
                            // are those of the compressed file.
                            val videoMultiPartBody = prepareFilePart("video", body, videoUri)
                            AlbumInteractor.addVideo(token!!, auth!!, id, videoMultiPartBody, thumbImageMultipartBody, body)
                        }

                        override fun onProgress(message: String) {
                            super.onProgress(message)
                        }

                        override fun onFailure(error: String) {
                            super.onFailure(error)
                            // The message is built for a failed encode, but uploadVideoStopped
                            // neither shows nor logs it.
                            uploadVideoStopped(String.format("%s FFmpeg command failed", AKTraceHelper.getMethodName()))
                        }
                    })
            } catch (e: FFmpegCommandAlreadyRunningException) {
                uploadVideoStopped(String.format("%s %s", AKTraceHelper.getMethodName(), e.localizedMessage))
            }
        } else {
            uploadVideoStopped("File is not accessible")
        }
    }

    /**
     * Clears the video mode, the upload gate and the progress dialog. The message itself is not
     * shown or logged.
     */
    private fun uploadVideoStopped(message: String) {
        videoFlag = false
        uploadingFlag = false
        hideProgress2()
    }

    /**
     * Runs FFprobe on the compressed file alongside the upload. Its output is not read, and an
     * unsupported device or a busy runner returns without doing anything.
     */
    private fun uploadVideoPrintFileCharacteristics(file: File) {
        if (!FFprobe.getInstance(activity).isSupported) {
            return
        }
        try {
            FFprobe.getInstance(activity).execute(
                arrayOf(
                    file.absolutePath
                ), object : ExecuteBinaryResponseHandler() {
                override fun onSuccess(message: String) {}
                override fun onFailure(error: String) {
                    super.onFailure(error)
                }
            }
            )
        } catch (e: FFmpegCommandAlreadyRunningException) {
            // Do nothing.
        }
    }

    /**
     * Prints long text logs.
     *
     * @param tag Log tag.
     * @param msg Log message.
     */
    private fun printLongLog(tag: String, msg: String) {
        val CHUNK_SIZE = 1000
        // A 2500-character message gives chunkCount 2, so the loop logs 0 to 1000, 1000 to 2000,
        // and then the rest from 2000 once max (3000) passes the length.
        val chunkCount = msg.length / CHUNK_SIZE
        for (i in 0..chunkCount) {
            val max = CHUNK_SIZE * (i + 1)
            if (max >= msg.length) {
                android.util.Log.v(tag, msg.substring(CHUNK_SIZE * i))
            } else {
                android.util.Log.v(tag, msg.substring(CHUNK_SIZE * i, max))
            }
        }
    }

    /**
     * Wraps the file found for the uri in a ProgressRequestBody and turns it into a form part
     * named by videoParameter; getFile may give null, which ProgressRequestBody receives as is.
     */
    private fun upVideo(videoUri: Uri, videoParameter: String): MultipartBody.Part? {
        val file: File? = getFile(videoUri)
        val compressRequestBody =
            ProgressRequestBody(file, videoParameter)
        return retrofitMultipartVideo(videoParameter, compressRequestBody)
    }

    private fun retrofitMultipartVideo(
        parameter: String,
        compressRequestBody: ProgressRequestBody
    ): MultipartBody.Part {
        // The part's file name comes from the ProgressRequestBody, not from the uri.
        return MultipartBody.Part.createFormData(
            parameter,
            compressRequestBody.fileName,
            compressRequestBody
        )
    }

    /**
     * Sets up the image selector at full quality, with a square output whose side is the screen
     * width, and installs the callback that starts photo uploads.
     */
    private fun initiatePicker() {
        imageFileSelector = ImageFileSelector(requireContext())
        imageFileSelector!!.setQuality(100)
        val width: Int
        val height: Int
        // Output size is taken from the screen width

            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = size.x
            height = size.y
        imageFileSelector!!.setOutPutImageSize(width, width)
        imageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            // The selector gives a file path; an empty path only shows a toast.
            override fun onSuccess(file: String) {
                if (!TextUtils.isEmpty(file)) {
                    selectedPhotoFile = File(file)

                    // Finds or creates a MediaStore images uri for the file so that its MIME type
                    // can be looked up in prepareFilePart.
                    val imageUri: Uri? = getImageContentUri(requireActivity(), selectedPhotoFile!!)

                    var auth: String? =
                        prefs(baseActivity as AppCompatActivity).getString("auth", null)

                    // getImageContentUri can return null, and "null" does not contain "image".
                    // Only files with a MediaStore images uri are sent as photos; any other file
                    // is reported as a selection error and nothing is sent.
                    if(imageUri.toString().contains("image")){

                        // The gate is set before any network call so that onActivityResult ignores
                        // further results until a PhotoEvent or ErrorEvent arrives.
                        uploadingFlag = true
                        showProgress2()


                        // The form field is "photo[]", and the part carries the selected file with
                        // the type the resolver reports for its uri.
                        val part = prepareFilePart("photo[]", selectedPhotoFile!!, imageUri)
                        AlbumInteractor.addPhoto(token!!, auth!!, album!!.id.toString(), part)
                    }else{

                        imageUri?.let { prepareFilePart("video", selectedPhotoFile!!, it) }
                        Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()
                    }

                } else {
                    Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(errorResult: ErrorResult) {
                // Only ErrorResult.error shows a toast; any other result is ignored.
                when (errorResult) {
                    ErrorResult.error -> {
                        Toast.makeText(activity, "select image file error", Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
        })
    }

    /**
     * Looks the file up in MediaStore images by its path. If it is found, for example with id 57,
     * the result is EXTERNAL_CONTENT_URI with "/57" appended. If not, an existing file is inserted
     * and the insert's uri is returned, and a missing file gives null.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.getAbsolutePath()
        val cursor: Cursor? = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ", arrayOf(filePath), null
        )
        return if (cursor != null && cursor.moveToFirst()) {
            val id: Int = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id))
        } else {
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                null
            }
        }

    }

    /**
     * The MIME type comes from the content resolver for the uri. With no uri or no type, the
     * method ends by evaluating item!! on a null value, which throws instead of returning a part.
     */
    private fun prepareFilePart(partName: String, file: File, uriFile: Uri?): MultipartBody.Part {
        val item: MultipartBody.Part? = null
        val type = uriFile?.let { requireActivity().contentResolver.getType(it) } ?: return item!!

        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse(type), file)
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    /**
     * Sends the storage permission request and returns true straight away, without waiting for the
     * user's answer.
     */
    fun checkReadWritePermission(): Boolean {
        requestPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), PERMISSIONS_READ_WRITE)
        return true
    }

    /**
     * True only when both write and read storage permissions are granted.
     */
    private fun isReadWritePermitted(): Boolean {
        return PermissionChecker.checkCallingOrSelfPermission(requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkCallingOrSelfPermission(
            requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED
    }

    /**
     * Opens a chooser for any openable file with request code 123; onActivityResult routes the
     * result by the flags, not by that code, and a device with no file picker is silently ignored.
     */
    private fun showFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        try {
            startActivityForResult(
                Intent.createChooser(intent, "Select a File to Upload"),
                PERMISSIONS_READ_WRITE
            )
        } catch (ex: ActivityNotFoundException) {
        }
    }

    /**
     * Returns the DATA column of the first row for the uri, or null when there is no activity or
     * the query gives no cursor.
     */
    fun getVideoPath(uri: Uri): String? {
        val projection =
            arrayOf(MediaStore.Video.Media.DATA)
        val cursor = activity?.contentResolver?.query(uri, projection, null, null, null)
        return if (cursor != null) {
            val column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else null
    }

    override fun onStart() {
        super.onStart()
        println("album detail onstart")
        // Auth is read again from prefs on each start, while the token comes from the field set in
        // onFragmentStarted.
        var auth: String? =
            prefs(baseActivity as AppCompatActivity).getString("auth", null)
        // Assets are reloaded on every start, once both credentials are non-empty; without them
        // onFragmentStarted has already sent the user to pre-registration.
        if (!auth.isNullOrEmpty() && !token.isNullOrEmpty())
            AlbumInteractor.listAlbumAssets(token!!, auth, album!!.id.toString())
    }

    override fun onResume() {
        super.onResume()
        println("album detail onResume")
    }

}
