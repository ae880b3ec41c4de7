/*
 * Shows a one-to-one chat with the User passed in the launching intent, loads the conversation
 * history from the server and keeps it updated from Firestore. onCreate reads the user, fills the
 * header, asks ConversationInteractor for the conversation detail and signs in to FirebaseAuth
 * with the stored chat token; the server answers arrive later as RxBus events handled in
 * listenBus. A MessageEvent replaces chatMessagesArrayList with the reversed history, builds the
 * adapter and only then starts the Firestore listener, which appends messages from the other user
 * and rebuilds the adapter on each snapshot. Typed text is added to the list locally before it is
 * sent, while a picked image goes through ImageFileSelector and is shown when its SendMessageEvent
 * comes back. The popup menu favorites, reports or blocks the user through UserInteractor.
 */
package nortenix.dilf.ui.home.chat

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector
import com.vistrav.ask.Ask
import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Timer
import java.util.TimeZone
import kotlin.concurrent.timerTask
import kotlinx.android.synthetic.main.layout_chat.*
import nortenix.dilf.R
import nortenix.dilf.data.remote.api.DilfApi
import nortenix.dilf.data.remote.interactor.ConversationInteractor
import nortenix.dilf.data.remote.interactor.UserInteractor
import nortenix.dilf.domain.event.BaseUserAction
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.event.MessageEvent
import nortenix.dilf.domain.event.SendMessageEvent
import nortenix.dilf.domain.model.Message
import nortenix.dilf.domain.model.User
import nortenix.dilf.domain.model.UserCredentials
import nortenix.dilf.ui.base.BaseNotOnTopHierarchyActivity
import nortenix.dilf.ui.home.detail.UserDetailActivity
import nortenix.dilf.util.Encr
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar
import nortenix.dilf.util.showToast
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Each adapter rebuild starts from a deduplicated copy of chatMessagesArrayList, so that list, not
 * the adapter, holds the messages that survive the next rebuild; anything shown only through
 * adapter.addMessage must also be in the list.
 */
class ChatActivity : BaseNotOnTopHierarchyActivity(),PopupMenu.OnMenuItemClickListener {
    /**
     * The other user's id; it is the path parameter of every conversation call and the recipient
     * half of the Firestore room id.
     */
    var conversationId:Int=0
    private lateinit var adapter: MessageListAdapter
    private lateinit var user: User
    private var conversationName:String=""
    private var conversationPic:String=""
    /**
     * Blocks a second media upload: set true when a file is picked, cleared two seconds after
     * sending, or at once when nothing is sent.
     */
    var photoUpload: Boolean = false
    private var token: String? = null
    private var auth: String? = null
    private var chatControlFlag:Boolean = false
    /**
     * Replaced wholesale by the history, then appended by the send button, by media send replies
     * and by Firestore snapshots.
     */
    private var chatMessagesArrayList: ArrayList<Message> = ArrayList()
    private lateinit var firebaseAuth: FirebaseAuth
    private var firestoreDB : FirebaseFirestore?=null
    /**
     * Held so the snapshot listener can be removed in onDestroy and before it is registered again.
     */
    private var firestoreListener : ListenerRegistration?=null
    private var imageFileSelector: ImageFileSelector? = null
    /**
     * Cleared each time the picker dialog is used, set by a successful pick or crop.
     */
    var selectedPhotoFile: File? = null
    private var mAuth: FirebaseAuth? = null
    private var myPopupMenu: PopupMenu? = null
    private var myMenu: Menu? = null
    /**
     * Collects the RxBus subscriptions so onDestroy can drop all of them with one call.
     */
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_chat)


        // The screen needs a User extra with both username and pic; a missing extra, a wrong type
        // or a null field calls finish().
        val serializableExtra = this.intent.getSerializableExtra(INTENT_USER)
        if (serializableExtra != null) {
            if (serializableExtra is User) {
                user = serializableExtra

                conversationId = user.id

                if(user.username!=null){
                    conversationName = user.username.toString()
                }else finish()

                if(user.pic!=null){
                    conversationPic = user.pic.toString()
                }else finish()
            } else finish()
        } else finish()
        // Cached here for getReceivedAlbumUser and the menu handlers, which read this.token with
        // !!.
        auth = UserCredentials.getAuth(this)
        token = UserCredentials.getToken(this)

        tvName.text = user.username
        var distance = ""
        // Distance is shown only when positive; with usemetricsystem unset the default is miles.
        if (user.distance > 0) {
            val useMetric = prefs().getBoolean("usemetricsystem", false)
            // distance is still empty at this point, so no separator is added.
            distance += if (distance.isNotEmpty()) " , " else ""
            if (useMetric) {
                distance += user.distance.toString() + " km away"
            } else {
                // Example: 10 km gives 6.21371, formatted as "6.21 mi away"; String.format uses
                // the default locale, so the decimal mark can be a comma.
                val convertedDistance = (user.distance * 0.621371)
                distance += String.format("%.2f", convertedDistance) + " mi away"
            }
        }
        tvDistance.text = distance
        // A zero or negative distance leaves the text empty and hides the view instead of leaving
        // a blank line.
        if (distance.equals("")) tvDistance.visibility = View.GONE

        val glide = Glide.with(applicationContext)
        glide.load(user.pic).circleCrop().into(ivImage)


        ivBack.setOnClickListener {
            onBackPressed()
        }

        ivImage.setOnClickListener {
            getReceivedAlbumUser()
        }

        // The answer to this request comes back as a MessageEvent on RxBus; the progress shown
        // here is hidden by that handler or by the ErrorEvent handler.
        val token_and_auth = UserCredentials.getTokenAndAuth(this)
        if (token_and_auth != null) {
            val token = token_and_auth.first
            val auth = token_and_auth.second
            showProgress2()
            ConversationInteractor.userConversationDetail(token,auth,conversationId.toString())
        }

        val prefs = prefs()
        // Without a stored chat token no Firebase sign-in is tried; with one, only a successful
        // result is acted on, by printing it.
        var chatToken = prefs.getString("chat", null)
        firebaseAuth = FirebaseAuth.getInstance()
        if (chatToken != null) {
            firebaseAuth.signInWithCustomToken(chatToken)
                    .addOnCompleteListener(OnCompleteListener<AuthResult> { task ->
                        if (task.isSuccessful) {
                            println("auth result : ${task.result}")
                        }
                    })
        }

        ivSend.setOnClickListener {
            val token_and_auth = UserCredentials.getTokenAndAuth(this)
            if (token_and_auth != null) {
                val token = token_and_auth.first
                val auth = token_and_auth.second
                // Empty input does nothing, so no blank messages are sent.
                if (etMessage.text != null && etMessage.text.length > 0) {
                    chatControlFlag = true
                    // Sender is the current user's id (the !! throws if none is stored) and the
                    // time is in seconds, the unit used for sent_date and for the deduplication
                    // key.
                    var message = Message(
                            "",
                            "",
                            conversationId,
                            UserCredentials.getUserID(this)!!,
                            System.currentTimeMillis() / 1000,
                            "",
                            "",
                            "text",
                            etMessage.text.toString()
                    )
                    // Added to the list first so that any later adapter rebuild keeps the sent
                    // text.
                    chatMessagesArrayList.add(message)
                    // Before the history has loaded there is no adapter yet; the history replaces
                    // the list when it comes.
                    if (::adapter.isInitialized) {
                        adapter.addMessage(message)
                        rvChatList.scrollToPosition(adapter.itemCount - 1)
                    }

                    // The text is read before the field is cleared below, so the request carries
                    // what was typed.
                    ConversationInteractor.sendChatMessage(token, auth, conversationId.toString(),etMessage.text.toString())
                    etMessage.setText("")
                    etMessage.setText("")
                }
            }
        }

        ivCamera.setOnClickListener {
            takePhoto()
        }

        initiatePicker()
        listenBus()
        setPopupMenu()
    }

    override fun onDestroy() {
        // Dropping the subscriptions and the snapshot listener stops late events from touching
        // this activity's views.
        subscriptions.unsubscribe()
        firestoreListener?.remove()
        super.onDestroy()
    }

    /**
     * The PopupMenu only inflates the menu and routes clicks to onMenuItemClick; MenuPopupHelper
     * shows the same menu with icons, aligned to the end of the settings icon.
     */
    fun setPopupMenu(){
        myPopupMenu = PopupMenu(this, ivUserSetting)
        myPopupMenu!!.setOnMenuItemClickListener(this)
        myPopupMenu!!.inflate(R.menu.menu_message_detail)

        myMenu = myPopupMenu!!.menu

        ivUserSetting.setOnClickListener { v: View? ->
            val menuHelper = MenuPopupHelper(this, myMenu as MenuBuilder, ivUserSetting)
            menuHelper.setForceShowIcon(true)
            menuHelper.gravity = Gravity.END
            menuHelper.show()
        }
    }

    /**
     * Starts listening to Firestore for the newest active message in the room shared by the two
     * users, and rebuilds the list each time it changes.
     */
    private fun firestoreInit() {
        var myId = UserCredentials.getUserID(this)
        // When the activity title is null or empty, the user id of the chat partner replaces the
        // id read from credentials.
        if(title.isNullOrEmpty())myId=user.id

        val recipientId = conversationId
        var roomId =""

        // Room id is built from the smaller id first
        if(myId!! > recipientId){
            roomId = recipientId.toString()+"_"+myId.toString()
        }else{
            roomId = myId.toString()+"_"+recipientId.toString()
        }
        println("Dataaaaa : $roomId")
        val myCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        var start_date = myCalendar.timeInMillis / 1000

        firestoreDB = FirebaseFirestore.getInstance()

        // Sorted by sent_date newest first and limited to one, so each snapshot carries at most
        // the latest active message of the room.
        val query = firestoreDB!!.collection("messages").whereEqualTo("room_id",roomId)
                .whereEqualTo("status","active")
                .limit(1)
                .orderBy("sent_date", Query.Direction.DESCENDING)
        // A history that arrives again replaces the listener rather than adding one.
        firestoreListener?.remove()
        firestoreListener = query?.addSnapshotListener { snapshot, exception ->
            if(exception!=null) return@addSnapshotListener
            if(chatMessagesArrayList==null) return@addSnapshotListener
            if (rvChatList == null) return@addSnapshotListener
            var myeId = UserCredentials.getUserID(this)
            println("After : ${chatMessagesArrayList.size}")
            snapshot!!.forEach{
                println("Dataaaaa : ${it.data}")
                println("Dataaaaa : ${it.data["read_${user.id}"]}")
                println()

                // A missing or non-numeric sender_id makes toInt throw inside the listener.
                val senderId = it.data["sender_id"].toString().toInt()
                // Only messages from the other side are added here
                if(myeId==null || senderId!=myeId) {
                    chatMessagesArrayList.add(
                            Message(
                            "",
                            it.data["normal_url"].toString(),
                            it.data["receiver_id"].toString().toInt(),
                            it.data["sender_id"].toString().toInt(),
                            it.data["sent_date"].toString().toLong(),
                            it.data["status"].toString(),
                            it.data["thumb_url"].toString(),
                            it.data["type"].toString(),
                            it.data["message"].toString()
                    )
                    )
                }
            }
            // The adapter is rebuilt from a copy deduplicated by sender, second and text, keeping
            // the first of each. A snapshot that re-delivers the latest message adds no duplicate,
            // and two messages sent in the same second both show.
            adapter = MessageListAdapter(
                    this,
                    chatMessagesArrayList.distinctBy { Triple(it.sender_id, it.sent_date, it.message) },
                    myeId.toString()
            )
            // The whole list is rebound on each snapshot rather than inserting one row.
            rvChatList.adapter = adapter

            // Scrolls to the last row of the deduplicated list so the newest message is visible.
            rvChatList.scrollToPosition(adapter.itemCount - 1)

        }
    }

    /**
     * Registers the handlers for the server answers started elsewhere; each runs on whatever
     * thread RxBus delivers on.
     */
    private fun listenBus() {
        subscriptions.add(RxBus.listen(MessageEvent::class.java).subscribe { userChatResponse ->
            hideProgress2()
            try{
                // Example: history [m3, m2, m1] becomes [m1, m2, m3], so the last row is what the
                // server listed first and the scroll below lands on it.
                chatMessagesArrayList = ArrayList(userChatResponse.messages)
                Collections.reverse(chatMessagesArrayList)
                // The event can arrive after the views are torn down, in which case the list is
                // kept but nothing is drawn.
                if (rvChatList == null) return@subscribe
                val userId = UserCredentials.getUserID(this)
                val layoutManager =
                        LinearLayoutManager(this, RecyclerView.VERTICAL, false)

                rvChatList.layoutManager = layoutManager
                adapter = MessageListAdapter(
                        this,
                        chatMessagesArrayList.distinctBy { Triple(it.sender_id, it.sent_date, it.message) },
                        userId.toString()
                )
                rvChatList.adapter = adapter

                // Position comes from the undeduplicated list, which can be longer than the
                // adapter's.
                rvChatList.scrollToPosition(chatMessagesArrayList.size - 1)

                // Firestore starts only after the history is in place, so live messages append to
                // it; another MessageEvent registers the listener again.
                firestoreInit()
            }catch (ex:Exception){

            }
        })

        // Text messages were already added on click, so only replies whose type contains "media",
        // in any case, are appended here.
        subscriptions.add(RxBus.listen(SendMessageEvent::class.java).subscribe { userChatResponse ->
            hideProgress2()
            if(etMessage==null)return@subscribe
            if(userChatResponse.message.type.contains("media",true)){
                chatMessagesArrayList.add(userChatResponse.message)
                val userId = UserCredentials.getUserID(this)
                val layoutManager =
                        LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                rvChatList.layoutManager = layoutManager

                adapter = MessageListAdapter(
                        this,
                        chatMessagesArrayList.distinctBy { Triple(it.sender_id, it.sent_date, it.message) },
                        userId.toString()
                )
                rvChatList.adapter = adapter

                rvChatList.scrollToPosition(chatMessagesArrayList.size - 1)
                etMessage.setText("")
            }

        })


        subscriptions.add(RxBus.listen(ErrorEvent::class.java).subscribe { baseErrorEvent ->
            hideProgress2()
            // Server errors from any interactor call land here and are shown as a snackbar.
            showSnackBar(baseErrorEvent.errorMessage)
        })

        // Every BaseUserAction event is reported as an addition to favorites.
        subscriptions.add(RxBus.listen(BaseUserAction::class.java).subscribe {
            showSnackBar("Added to favorites")
        })
    }



    /**
     * Offers camera or album; on Android M and later both go through a permission check before
     * ImageFileSelector starts, with request codes 11 and 2 that come back through
     * onActivityResult.
     */
    private fun takePhoto() {
        val builder = AlertDialog.Builder(this)
                .setAdapter(ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayOf("Take from Camera", "Select from Album"))) { dialog, which ->

                    selectedPhotoFile = null

                    if (which == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            reqPermission()
                        }
                        else imageFileSelector!!.takePhoto(this, 11)

                    } else if (which == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            reqPermission1()
                        }
                        else imageFileSelector!!.selectImage(this, 2)
                    }
                }
        builder.create()
        builder.show()
    }


    /**
     * Output images are square at the screen width, for example 1080 × 1080 on a 1080-pixel-wide
     * display, at quality 100.
     */
    private fun initiatePicker() {
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector!!.setQuality(100)
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val width = size.x

        imageFileSelector!!.setOutPutImageSize(width, width)
        imageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            // Called by ImageFileSelector after onActivityResult with the path of the picked or
            // captured image.
            override fun onSuccess(file: String) {
                if (!TextUtils.isEmpty(file)) {
                    // Ignore new selections while an upload is in progress
                    if(photoUpload)return
                    photoUpload = true
                    selectedPhotoFile = File(file)

                    // The content Uri is needed only to learn the MIME type in prepareFilePart.
                    val pictureUri = getImageContentUri(this@ChatActivity, selectedPhotoFile!!)
                    val prefs = prefs()
                    val auth = prefs.getString("auth", null)
                    val token = prefs.getString("token", null)

                    // body is null when there is no content Uri or no known MIME type; then
                    // nothing is sent and the next pick is taken.
                    val body = prepareFilePart("media", selectedPhotoFile!!, pictureUri)
                    if (token != null) {
                        if (auth != null && body != null) {
                                ConversationInteractor.sendChatMedia(token, auth, conversationId.toString(), body!!)
                                showProgress2()
                                // The Timer runs on a background thread and clears the flag two
                                // seconds after sending, whatever the server answers.
                                Timer().schedule(timerTask {
                                    photoUpload = false
                                },2000)
                        }else photoUpload = false
                    }else photoUpload = false
                } else {
                    showToast("select image file error")
                }
            }

            // Only ErrorResult.error shows a toast; other results are ignored silently.
            override fun onError(errorResult: ErrorResult) {
                when (errorResult) {
                    ErrorResult.error -> {
                        showToast("select image file error")
                        return
                    }
                    else -> return
                }
            }
        })
    }
    /**
     * Looks up the image in MediaStore by its file path and builds a content Uri from its _ID; if
     * there is no row but the file exists, a new row is inserted and its Uri returned; otherwise
     * null.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(MediaStore.Images.Media._ID),
                        MediaStore.Images.Media.DATA + "=? ",
                        arrayOf(filePath), null)
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id)
        } else {
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                return context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                return null
            }
        }
    }

    /**
     * Returns null when there is no Uri or the resolver knows no MIME type for it, which makes the
     * caller send nothing.
     */
    fun prepareFilePart(partName: String, file: File, fileUri: Uri?): MultipartBody.Part? {
        if (fileUri == null) return null
        val mime = contentResolver.getType(fileUri)
        if (mime != null) {
            val requestFile = RequestBody.create(MediaType.parse(mime), file)
            return MultipartBody.Part.createFormData(partName, file.name, requestFile)
        }
        return null
    }

    /**
     * Only CAMERA is checked; when it is missing, Ask requests camera and storage permissions and
     * the camera is not opened, so the user has to pick the option again after granting.
     */
    private fun reqPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Ask.on(this)
                    .forPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withRationales("Please allow for using photos", "You cannot use if you dont allow")
                    .go()
        } else imageFileSelector!!.takePhoto(this, 11)
    }

    /**
     * Same check as reqPermission, but opens the album when CAMERA is already granted.
     */
    private fun reqPermission1() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Ask.on(this)
                    .forPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withRationales("Please allow for using photos", "You cannot use if you dont allow")
                    .go()
        } else imageFileSelector!!.selectImage(this, 2)
    }


    /**
     * A successful crop sets selectedPhotoFile from the result path; a crop error is read but not
     * acted on.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {

                val resultUri = result.uri

                val path = resultUri.path

                selectedPhotoFile = File(path)

            } else if (resultCode == com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
            }
        }

        // Every result is passed on, so the selector sees its own request codes 11 and 2 and fires
        // the callback set in initiatePicker.
        imageFileSelector!!.onActivityResult(applicationContext, requestCode, resultCode, data)
    }

    /**
     * Saving and restoring the selector state lets a camera capture finish after the activity is
     * recreated.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (imageFileSelector != null)
            imageFileSelector!!.onSaveInstanceState(outState)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (imageFileSelector != null)
            imageFileSelector!!.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Fetches the full profile of the chat partner and opens UserDetailActivity with it; the !!
     * throws when no token is stored, while a missing auth returns quietly.
     */
    fun getReceivedAlbumUser() {
        val token = this.token!!
        if (auth == null) return

        val iMap = HashMap<String, String>()
        iMap["token"] = token
        iMap["auth"] = auth!!
        iMap["user_id"] = user.id.toString()
        showProgress2()
        // The parameter map passes through Encr.getParamsEncr, and token, auth and user id are
        // also sent as separate arguments.
        DilfApi.dilfService
                .getUserProfile(
                        Encr.getParamsEncr(iMap),
                        token,
                        auth!!,
                        user.id.toString()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ baseUserResponse ->
                    hideProgress2()
                    // The fetched profile replaces the user field, so later menu actions use its
                    // id.
                    user = baseUserResponse.data.user
                    UserDetailActivity.start(this, user)
                },
                        { throwable ->
                            hideProgress2()
                        })

    }


    /**
     * Returns true for the three known items so the menu closes, false otherwise; auth is read
     * from prefs each time, while token comes from the cached field.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_message_favorites -> userFavoritePressed()
            R.id.menu_message_report -> {
                val prefs = prefs()
                val auth = prefs.getString("auth", null)
                val token = this.token!!
                if (auth != null) {
                    reportUser(token, auth, user.id.toString())
                }
            }
            R.id.menu_message_block -> {
                val prefs = prefs()
                val auth = prefs.getString("auth", null)
                val token = this.token!!
                if (auth != null) {
                    UserInteractor.blockUser(token, auth, user.id.toString(), "add")
                    // The snackbar appears as soon as the request starts, before any server
                    // answer.
                    showSnackBar( "User Blocked")
                }
            }
            else -> return false
        }

        return true
    }

    private fun userFavoritePressed() {
        val prefs = prefs()
        val auth = prefs.getString("auth", null)
        val token = token
        if (token != null && auth != null) {
            UserInteractor.userFavorites(token, auth, user.id.toString(), "add")
        }
    }

    /**
     * Asks for a reason in a dialog and sends it with the report when Report is pressed; Cancel
     * only closes the dialog.
     */
    private fun reportUser(token: String, auth: String, reportUser: String) {

        val alertDialogBuilder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogCustom))
        val inflater = this.layoutInflater
        alertDialogBuilder.setTitle("resons for reporting "+user.username)

        val dialogView = inflater.inflate(R.layout.alert_dialog_with_edittext, null)

        val edt = dialogView.findViewById(R.id.editText) as EditText

        edt.requestFocus()

        alertDialogBuilder.setView(dialogView)

        alertDialogBuilder.setPositiveButton("Report") { dialog, id ->

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
           // The reason is sent as typed, even when empty.
           UserInteractor.reportUser(token, auth, reportUser,edt.text.toString())
           showSnackBar("User Reported")
        }

        alertDialogBuilder.setNeutralButton("Cancel") { dialog, id ->
        }

        alertDialogBuilder.show()
    }


    companion object {
        const val INTENT_USER = "intent_user_key"

        /**
         * Does nothing when activity is null; the User goes in the intent as a Serializable extra,
         * which onCreate reads back under INTENT_USER.
         */
        internal fun start(activity: Activity?, user: User) {
            if (activity != null) {
                val intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra(INTENT_USER, user)
                activity.startActivity(intent)
            }
        }
    }
}
