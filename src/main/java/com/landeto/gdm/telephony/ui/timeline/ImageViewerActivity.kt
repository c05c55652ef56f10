/*
 * Shows one image, named by a file path or URI in the launching intent, in a zoomable view with
 * save and share actions. onCreate sets up Glide, the toolbar and touch handling, then addImage
 * starts an asynchronous bitmap load. When the load finishes, the listener enables touch, hides
 * the progress bar, sets imageIsShowing and refreshes the menu. Save and share read the bitmap
 * back out of the image view through imageList. Between onStart and onStop the activity is
 * registered with ClientRegistry's network object, and onEventMainThread handles IncomingMessage
 * updates meanwhile.
 */
package com.landeto.gdm.telephony.ui.timeline

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.landeto.gdm.resources.AppResources.SpamFilterViewIds
import log.Logger2
import log.LoggerFactory
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.core.ClientRegistry
import com.landeto.gdm.telephony.core.FileStorage
import com.landeto.gdm.telephony.core.PermissionManager
import app.account.TimelineEventType
import notifications.InAppNotifier
import com.landeto.gdm.telephony.websocket.IncomingMessage
import java.io.File
import java.util.Arrays

class ImageViewerActivity : AppCompatActivity(), View.OnTouchListener {

    private var glideRequestMgr: RequestManager? = null

    private lateinit var gestureDetector: GestureDetector
    private lateinit var onTouchHandler: ImageMatrixTouchHandler
    private var saveMenuItem: MenuItem? = null
    private var shareMenuItem: MenuItem? = null
    private var imageIsShowing = false

    private val imageBitmap: Bitmap?
        get() {
            // Yields null while the view has no drawable, which is the case until the Glide load
            // has delivered a bitmap.
            val drawable = findViewById<GdmImageView>(SpamFilterViewIds.received_image)!!.drawable as BitmapDrawable?
            return drawable?.bitmap
        }

    private val imageList: List<Bitmap>
        get() {
            val bitmap = imageBitmap
            // Holds zero or one bitmap, so save and share get an empty list rather than null when
            // nothing is shown yet.
            return if (bitmap != null) Arrays.asList(bitmap) else Arrays.asList<Bitmap>()
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_viewer)

        // Created only once; Glide.with(this) ties the load to this activity's lifecycle.
        if (this.glideRequestMgr == null) {
            this.glideRequestMgr = Glide.with(this)
        }

        val toolbar = findViewById<Toolbar>(SpamFilterViewIds.toolbar)!!
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white))
        setSupportActionBar(findViewById<Toolbar>(SpamFilterViewIds.toolbar))

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setTitle("" as CharSequence)

        onTouchHandler = ImageMatrixTouchHandler(applicationContext)
        gestureDetector = GestureDetector(this,
                VisibilityToggleListener(findViewById<Toolbar>(SpamFilterViewIds.toolbar)!!))

        addImage(intent.extras)
    }


    public override fun onStart() {
        super.onStart()
        ClientRegistry.getNetwork().register(this)
    }

    public override fun onStop() {
        super.onStop()
        ClientRegistry.getNetwork().unregister(this)
    }

    fun onEventMainThread(msg: IncomingMessage) {
        val updateEvent = msg.timelineEvent

        if (updateEvent != null) {
            // Only these four event types raise an in-app notification and return early; any other
            // type falls through to the warning. A message with a null timelineEvent is ignored
            // silently.
            when (updateEvent.type) {
                TimelineEventType.IncomingSms, TimelineEventType.Voicemail, TimelineEventType.IncomingMms, TimelineEventType.IncomingCallMissed -> {
                    InAppNotifier.getInstance().show(this, updateEvent)
                    return
                }
                else -> {}
            }

            ImageViewerActivity.logger.warn("Unknown update event type: " + updateEvent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 200 is the request code used for the storage permission request
        if (requestCode == 200 && grantResults.size > 0 && grantResults[0] != -1) {
            // Retries the save only if the first result is not -1
            // (PackageManager.PERMISSION_DENIED); an empty result array does nothing. On retry the
            // permission check in saveReceivedImage now passes.
            saveReceivedImage()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Items are inflated into the toolbar's menu, while save and share are looked up in the
        // menu passed in. Their visibility is synced here because the image may finish loading
        // before or after the menu exists.
        menuInflater.inflate(R.menu.menu_image_viewer, findViewById<Toolbar>(SpamFilterViewIds.toolbar)!!.menu)
        this.saveMenuItem = menu.findItem(R.id.menu_action_save)
        this.shareMenuItem = menu.findItem(R.id.menu_action_share)
        displayMenuItems()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menu_action_save -> saveReceivedImage()
            R.id.menu_action_share -> FileStorage.getInstance().shareImages(imageList, this)
            else -> {
            }
        }
        // Returns true for every item, unknown ones included, so the selection always counts as
        // handled.
        return true
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        onTouchHandler.onTouch(view, event)
        gestureDetector.onTouchEvent(event)
        // Both the zoom handler and the gesture detector see every event. Returning true consumes
        // the event, so the view keeps receiving the rest of the gesture.
        return true
    }


    private fun addImage(receivedBundle: Bundle?) {
        if (receivedBundle == null) {
            ImageViewerActivity.logger.error("receivedBundle is null -- cannot load image")
            return
        }
        val imagePath = receivedBundle.getString("IMAGE_FILE_PATH")
        val imageUri = receivedBundle.getString("IMAGE_URI")
        // A file path takes precedence over the URI when both extras are present.
        var glideTargetFile: File? = if (imagePath != null) File(imagePath) else null

        val glideUrlToLoad = if (glideTargetFile != null) Uri.fromFile(glideTargetFile) else Uri.parse(imageUri)

        val requestListener = object : RequestListener<Bitmap> {

            override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // The touch listener is attached only once the bitmap is ready, so zoom gestures
                // never act on an empty view.
                findViewById<GdmImageView>(SpamFilterViewIds.received_image)!!.setOnTouchListener(this@ImageViewerActivity)
                imageIsShowing = true
                findViewById<ProgressBar>(SpamFilterViewIds.image_progress)!!.visibility = View.GONE
                displayMenuItems()
                // Returning false lets Glide still put the bitmap into the target view itself.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                // On failure the progress bar stays visible and imageIsShowing stays false, so
                // save and share remain hidden.
                return false
            }
        }

        this.glideRequestMgr?.asBitmap()?.load(glideUrlToLoad)?.listener(requestListener)?.into(findViewById<GdmImageView>(SpamFilterViewIds.received_image)!!)
    }

    private fun displayMenuItems() {
        // The menu items are null until onCreateOptionsMenu has run, so each one is updated only
        // if it already exists.
        if (this.saveMenuItem != null) {
            this.saveMenuItem!!.isVisible = imageIsShowing
        }

        if (this.shareMenuItem != null) {
            this.shareMenuItem!!.isVisible = imageIsShowing
        }
    }

    private fun saveReceivedImage() {
        // Without the permission the save is deferred: the request is made and
        // onRequestPermissionsResult calls back here on grant.
        if (!PermissionManager.getInstance().hasWriteExternalStoragePermission()) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 200)
            return
        }

        FileStorage.getInstance().saveImagesToGallery(imageList)
    }

    companion object {
        private val logger: Logger2 = LoggerFactory.getLogger(ImageViewerActivity::class.javaObjectType)
    }
}
