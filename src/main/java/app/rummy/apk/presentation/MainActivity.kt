/*
 * Shows the app's content in a full-screen WebView. onCreate gathers the target url from launch
 * extras, a deep link or stored settings, builds the user agent and then either hands the link to
 * handleUri, defers to ActivityPostRunnable on the single-thread executor when the stored uid is
 * empty, or calls startLoading. startLoading seeds cookies, fills url placeholders, loads the
 * page, may offer an update, and requests the Firebase token. Image uploads move through
 * checkStoragePermissions, onRequestPermissionsResult or the pendingPermissionRetry flag in
 * onResume, openFileChooser, and onActivityResult, which answers filePathCallback. The download
 * receiver is registered in onCreate and onResume and unregistered in onPause and onDestroy.
 */
package app.rummy.apk.presentation

import analytics.EventTracker
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.WindowInsets
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import app.rummy.apk.R
import app.rummy.apk.view.LollipopFixWebView
import app.rummy.support.AppSettings
import app.rummy.support.LinkConfig
import binding.WebBinding
import com.google.firebase.messaging.FirebaseMessaging
import compat.PermissionRequests
import compat.UrlEncoding
import concurrent.CallbackExecutor
import content.PermissionCheck
import dialog.DialogBuilder
import app.splash.ActivityPostRunnable
import handlers.AppWebViewClient
import app.splash.CancelDialogListener
import app.splash.DownloadStartListener
import app.splash.InstallPromptListener
import app.splash.JavascriptBridge
import app.splash.OpenSettingsListener
import app.splash.PermissionChromeClient
import app.splash.ProxyAuthRunnable
import app.splash.TokenRegistrationCallback
import insets.WindowInsetsHelper
import links.LinkOpener
import proxy.ProxyOverrideListener
import proxy.WebViewProxy
import receivers.ReceiverRegistrar
import ui.BaseActivity
import ui.DownloadReceiver
import ui.ResultLauncher
import ui.StartForResultContract
import ui.WebViewBackCallback
import web.AndroidInterface
import web.ProxyAuthenticator
import webfeatures.ProxyRule
import webfeatures.WebFeatures
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.Authenticator
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity() {

    /**
     * Page to load: taken from the "url" extra, from an http deep link through handleUri, or from
     * the stored redirect or default link, then rewritten by startLoading before it is loaded.
     */
    var url: String? = null
    lateinit var webBinding: WebBinding
    lateinit var cookieManager : CookieManager
    /**
     * When extraMethod and extraData are both present and the method is empty or GET, onCreate
     * appends the JSON in extraData to url as query parameters; other methods leave url as it is.
     */
    var extraMethod : String ?= null
    var extraData : String ?= null

    var uid: String ?= null
    var appId : String ?= null
    var subAppId : String ?= null
    var clickId :String ?= null
    var version: String ?= null
    var cookies: String ?= null
    /**
     * onCreate and onNewIntent set this to false just before their own startLoading call, so the
     * notification request in startLoading runs only when startLoading is reached while this is
     * still true.
     */
    var needsNotificationPermission : Boolean = true
    /**
     * Set to true when the stored "is_fora" value is non-empty.
     */
    var isForaUser : Boolean = false;
    /**
     * Data Uri from the launching or newest intent; handleUri sees it before any normal page load.
     */
    var pendingUri : Uri ?= null
    /**
     * When true, onAttachedToWindow hides the system bars on API 30+, and onWindowFocusChanged
     * stops reapplying the immersive flags.
     */
    @JvmField var fullScreenEnabled = false
    lateinit var prefs: AppSettings
    lateinit var config : LinkConfig
    lateinit var tracker : EventTracker
    /**
     * Pending WebView upload request; it is answered once, in onActivityResult or with null after
     * a permission denial, then cleared.
     */
    var filePathCallback: ValueCallback<Array<Uri?>?>? = null
    /**
     * "file:" plus the absolute path of the temp photo made by openFileChooser; used as the result
     * when the camera returns no data intent.
     */
    var cameraPhotoPath: String? = null
    lateinit var fileChooserLauncher: ResultLauncher<Intent>

    /**
     * A single thread, so deferred work runs one task at a time in submission order; it is shut
     * down in onDestroy.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())

    var isLoaded : Boolean = false

    /**
     * Clears all system UI flags now, then posts SYSTEM_UI_FLAG_IMMERSIVE 5000 ms later on a new
     * main-thread Handler.
     */
    fun resetSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility = 0

        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }, 5000)
    }

    /**
     * Acts only on intents that carry "push_notification_click". It reports the click with the
     * stored uid, the stored current API host, the push and notification ids, and the constant 3.
     * Both onCreate and onNewIntent call it, so each delivered intent is reported once.
     */
    fun handleIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra("push_notification_click")) {
            val notificationId = intent.getStringExtra("push_notification_id")
            val pushId = intent.getStringExtra("push_id")
            val host = prefs.get("api_current_host")
            EventTracker.reportPushClick(uid, host, pushId, 3, notificationId)
        }
    }

    /**
     * Below API 25 the night bits are cleared from uiMode before the override is applied. For
     * example, 0x21 (night yes plus normal type) becomes 0x01, so the activity never gets a night
     * configuration on those versions.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        if (Build.VERSION.SDK_INT < 25) {
            var uiMode = overrideConfiguration.uiMode
            uiMode = uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }
    /**
     * Handles only request code 1, and only while an upload is pending. A successful result with
     * no intent means the camera was used, so the saved photo path is returned. A successful
     * result with a data string returns that Uri. Any other case delivers null, which the WebView
     * treats as a cancelled choice. The callback is cleared afterwards so the WebView can open
     * another chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 1) {
            if (null == filePathCallback) {
                super.onActivityResult(requestCode, resultCode, intent)
                return
            }

            var results: Array<Uri?>? = null

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    // If there is no data, then the image capture intent was used
                    if (null != cameraPhotoPath) {
                        results = arrayOf(Uri.parse(cameraPhotoPath))
                    }
                } else {
                    // Otherwise, file selection intent was used
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }

            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Registered in onCreate and onResume; onPause and onDestroy unregister it, and onDestroy
     * tolerates the receiver already being gone.
     */
    val downloadReceiver = DownloadReceiver(this, 1)

    /**
     * fullScreenEnabled starts false, so this only hides the bars if it was set before the window
     * attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only on Android 11 (API 30) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only when full screen is enabled
            if (fullScreenEnabled) {
                window.insetsController?.let { controller ->
                    // Hide the system bars
                    controller.hide(WindowInsets.Type.systemBars())

                    WindowInsetsHelper.applyBarsBehavior(controller)
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper.applyFullscreen(window)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }

        // On API 33+ registration goes through ReceiverRegistrar; older versions call
        // registerReceiver directly with the same DOWNLOAD_COMPLETE filter.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverRegistrar.register(this, downloadReceiver, IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"))
        } else {
            registerReceiver(downloadReceiver, IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"))
        }

        // Registers fileChooserLauncher, which openFileChooser uses, with the result registry
        // under a unique "activity_rq#" key taken from the shared counter.
        val contract = StartForResultContract(2)
        val resultCallback = TokenRegistrationCallback(this)
        val key = "activity_rq#" + nextLocalRequestCode.getAndIncrement()
        fileChooserLauncher = resultRegistry.register(key, this, contract, resultCallback)

        backDispatcher.setCallback(WebViewBackCallback(this))
        this.tracker = EventTracker(1)

        // Handle click notification
        val intent = getIntent()
        if (intent != null && intent.extras != null) {
            url = intent.getStringExtra("url")
            extraMethod = intent.getStringExtra("extra_method")
            extraData = intent.getStringExtra("extra_data")

            if (extraMethod != null && extraData != null) {
                try {
                    val jd = JSONObject(extraData)
                    if (extraMethod.isNullOrEmpty() || extraMethod.equals("GET", ignoreCase = true)) {
                        val sb = StringBuilder(url!!)
                        val separator = if (!url!!.contains("?")) "?" else if (!url!!.endsWith("&")) "&" else ""
                        if (separator.isNotEmpty()) sb.append(separator)
                        val keys = jd.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = jd.getString(key)
                            if (Build.VERSION.SDK_INT >= 33) {
                                 sb.append(UrlEncoding.encode(key)).append("=").append(UrlEncoding.encode(value)).append("&")
                            } else {
                                sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&")
                            }
                        }
                        if (sb[sb.length - 1] == '&') sb.deleteCharAt(sb.length - 1)
                        url = sb.toString()
                    }
                } catch (e: JSONException) {
                    throw RuntimeException(e)
                } catch (e: UnsupportedEncodingException) {
                    throw RuntimeException(e)
                }
            }
        }
        // Kept for the handleUri check near the end of onCreate.
        if (intent != null && intent.data != null) {
            pendingUri = intent.data
        }

        // The layout root must be a LollipopFixWebView; the cast throws for any other view. The
        // same view fills both WebBinding slots.
        val view = layoutInflater.inflate(R.layout.activity_web, null, false)
            ?: throw NullPointerException("rootView")
        val webView = view as LollipopFixWebView
        webBinding = WebBinding(webView, webView)
        setContentView(webView)

        webView.isSaveEnabled = true
        // Initialize the tool
        prefs = AppSettings(this, 21)
        // Initialize the tool
        val tool = LinkConfig()
        LinkConfig.settings = AppSettings(this, 21)
        tool.uid = LinkConfig.settings.get("uid")
        LinkConfig.apiHost = LinkConfig.settings.get("api_current_host")
        LinkConfig.token = LinkConfig.settings.get("app_token")
        LinkConfig.appId = LinkConfig.settings.get("app_id")
        LinkConfig.subAppId = LinkConfig.settings.get("sub_app_id")
        LinkConfig.version = LinkConfig.settings.get("version")
        config = tool
        // Fill some variable with data to use
        uid = prefs.get("uid")
        appId = prefs.get("app_id")
        subAppId = prefs.get("sub_app_id")
        clickId = prefs.get("click_id")
        version = prefs.get("version")
        val fora = prefs.get("is_fora")
        if (!fora.isEmpty()) {
            isForaUser = true
        }

        // Runs after prefs is set, because handleIntent reads prefs and the lateinit would throw
        // if it ran earlier.
        handleIntent(intent)
        cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // Page scripts reach these objects as window.Android and window.AndroidRoute.
        webView.addJavascriptInterface(AndroidInterface(applicationContext), "Android")
        webView.addJavascriptInterface(JavascriptBridge(this), "AndroidRoute")
        webView.setDownloadListener(DownloadStartListener(this))

        webView.webChromeClient = PermissionChromeClient(this)

        webView.webViewClient = AppWebViewClient(this)

        val webSettings: WebSettings = webView.settings

        // Example: appId "42", subAppId "7" and version "3" give the base agent plus
        // ";app=1;id=42.7;v=3"; an empty subAppId drops ".7". subAppId!! requires the stored value
        // to be non-null.
        var userAgent = webSettings.userAgentString + ";app=1;id=" + appId
        if (!subAppId!!.isEmpty()) {
            userAgent += "." + subAppId
        }
        userAgent += ";v=$version"
        webSettings.userAgentString = userAgent

        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.setLightTouchEnabled(true)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        cookies = ""
        // handleUri returns true when it sent the link elsewhere, and then no page is loaded.
        // Otherwise url falls back to the stored redirect_to_host, or to default_link when that is
        // empty.
        if (pendingUri == null || !handleUri(pendingUri!!)) {
            // Load the link
            if (url == null || url!!.isEmpty()) {
                val rdl = prefs.get("redirect_to_host")
                val dl = prefs.get("default_link")
                url = if (rdl.isEmpty()) dl else rdl
            }

            // An empty stored uid defers the work to ActivityPostRunnable with argument 1 and
            // skips loading here. Otherwise the stored cookie string is loaded before
            // startLoading, which needs cookies to be non-null.
            if ("" == uid) {
                executor.execute(ActivityPostRunnable(this, 1))
                return
            }
            needsNotificationPermission = false
            cookies = prefs.get("cookies")
            startLoading()
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example after onPause already removed it. shutdown lets a queued task finish but accepts no
     * new ones.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Safe cleanup
        try {
            unregisterReceiver(downloadReceiver)
        } catch (e: IllegalArgumentException) {
            // ignored
        }
        executor.shutdown()
    }

    /**
     * Repeats onCreate's decision for a new intent. pendingUri is replaced, possibly with null,
     * while url changes only when the new intent carries a "url" extra. The deferred runnable gets
     * argument 0 here instead of 1.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Handle notification click if available
        handleIntent(intent)

        pendingUri = intent?.data
        intent?.getStringExtra("url")?.let { url = it }

        if (pendingUri == null || !handleUri(pendingUri!!)) {
            if ("" == uid) {
                executor.execute(ActivityPostRunnable(this, 0))
                return
            }
            needsNotificationPermission = false
            cookies = prefs.get("cookies")
            startLoading()
        }
    }

    /**
     * Balances the registration made in onResume.
     */
    override fun onPause() {
        super.onPause()
        // only unregister on pause
        unregisterReceiver(downloadReceiver)
    }

    /**
     * Request 102 comes from checkStoragePermissions. If every entry is granted, the chooser
     * opens; if any is denied, the pending upload is answered with null. An empty grantResults
     * array leaves allGranted true. WebView timers are resumed after every permission result,
     * including the notification request 101.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 102) {
            var allGranted = true
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }

            if (allGranted) {
                openFileChooser()
            } else {
                if (filePathCallback != null) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        }
        (webBinding.webView as LollipopFixWebView).resumeTimers()
    }

    /**
     * Set by showPermissionRationale; onResume consumes it once and checks the permissions again
     * when the user returns from settings.
     */
    var pendingPermissionRetry = false
    override fun onResume() {
        super.onResume()
        if (pendingPermissionRetry) {
            pendingPermissionRetry = false
            if (checkStoragePermissions()) {
                openFileChooser()
            }
        }
        // re-register safely
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverRegistrar.register(this, downloadReceiver, IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"))
        } else {
            registerReceiver(downloadReceiver, IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Keep running window flags while not in full screen mode
        if (hasFocus && !fullScreenEnabled) {
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * The scheme must be non-null because of the !!. Any scheme containing "http" (so https too)
     * with "_open=app" in the link has its "_open" value extracted and opened, and returns true.
     * Other http links become url and return false, so the caller loads them. Links with any other
     * scheme are opened directly and return true.
     */
    fun handleUri(link : Uri) : Boolean {
        val scheme = link.scheme
        if (scheme!!.contains("http")) {
            if (link.toString().contains("_open=app")) {
                val intentUri = LinkOpener.extractUri(link, "_open")
                LinkOpener.openUri(this, intentUri)

                return true
            } else {
                url = link.toString()
                return false
            }
        } else {
            LinkOpener.openUri(this, link)
            return true
        }
    }

    /**
     * Stored cookies are written only when the WebView holds none for the url's origin and the
     * stored string is non-empty. The url then gets its placeholders filled and the uid added
     * before loading. An update dialog appears when the stored "update" is "1" and the stored file
     * name exists in the app's external files dir.
     */
    fun startLoading() {
        // Notifications
        if (needsNotificationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            PermissionCheck.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            PermissionRequests.requestPermissions(
                this, arrayOf<String?>(Manifest.permission.POST_NOTIFICATIONS),
                101
            )
        }

        val c = cookieManager.getCookie(LinkConfig.originOf(url))
        if ((c == null || c.isEmpty()) && !cookies!!.isEmpty()) {
            cookieManager.setCookie(url, cookies)
        }
        url = config.fillPlaceholders(url)
        url = config.withUid(url)
        (webBinding.webView as LollipopFixWebView).loadUrl(url!!)

        // Handle update popup
        val isUpdate = prefs.get("update")
        // The dialog's "Yes" starts InstallPromptListener and "No" uses CancelDialogListener; the
        // "What new" text is added only when it is non-empty.
        if (isUpdate == "1") {
            val path = File(getExternalFilesDir(null), prefs.get("file_name"))
            if (path.exists()) {
                val builder = DialogBuilder(this)
                val whatNew = prefs.get("what_new")
                val params = builder.params
                if (whatNew.isEmpty()) {
                    params.message = "The application needs to update. Update the app?"
                } else {
                    params.message = "The application needs to update. Update the app?\nWhat new:\n".plus(whatNew)
                }
                params.cancelable = true

                // Set action
                params.positiveText = "Yes"
                params.positiveListener = InstallPromptListener(this, 0)

                params.negativeText = "No"
                params.negativeListener = CancelDialogListener()
                val alert = builder.create()
                alert.show()
            }
        }
        // The token result goes to TokenRegistrationCallback; failure and cancellation are
        // ignored.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(TokenRegistrationCallback(this))
            .addOnFailureListener({ task: Exception? -> })
            .addOnCanceledListener({ -> })
    }
    /**
     * Returns true below API 23 or when both permissions are already granted. Otherwise it returns
     * false and either requests them with code 102, answered in onRequestPermissionsResult, or
     * shows the rationale when the system says a rationale is due for either one. API 23–32 checks
     * WRITE_EXTERNAL_STORAGE, API 33+ checks READ_MEDIA_IMAGES, and camera is checked on both.
     */
    fun checkStoragePermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < 33) {
                // Android 6–12 → Storage + Camera
                val storageGranted =
                    PermissionCheck.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                val cameraGranted =
                    PermissionCheck.checkSelfPermission(
                        this,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED

                if (storageGranted && cameraGranted) return true

                if (!PermissionRequests.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !PermissionRequests.shouldShowRationale(this, Manifest.permission.CAMERA)
                ) {
                    PermissionRequests.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ),
                        102
                    )
                } else {
                    // User previously denied → show rationale
                    showPermissionRationale()
                }
            } else {
                // Android 13+ → Media + Camera
                val mediaGranted =
                    PermissionCheck.checkSelfPermission(
                        this,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED
                val cameraGranted =
                    PermissionCheck.checkSelfPermission(
                        this,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED

                if (mediaGranted && cameraGranted) return true

                if (!PermissionRequests.shouldShowRationale(this, Manifest.permission.READ_MEDIA_IMAGES) &&
                    !PermissionRequests.shouldShowRationale(this, Manifest.permission.CAMERA)
                ) {
                    PermissionRequests.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.CAMERA
                        ),
                        102
                    )
                } else {
                    showPermissionRationale()
                }
            }
            return false
        }
        return true
    }

    /**
     * "OK" opens the app settings through OpenSettingsListener; the retry flag makes onResume
     * check again on return.
     */
    fun showPermissionRationale() {
        pendingPermissionRetry = true
        val builder = DialogBuilder(this)
        val params = builder.params
        params.title = "Permissions are required"
        params.message = "For file upload, access to storage and camera is required."
        params.positiveText = "OK"
        params.positiveListener = OpenSettingsListener(this)
        builder.create().show()
    }

    fun openFileChooser() {
        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent!!.resolveActivity((webBinding.webView as LollipopFixWebView).context.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                val timeStamp: String? = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                photoFile = File.createTempFile(
                    "JPEG_" + timeStamp + "_",  /* prefix */
                    ".jpg",  /* suffix */
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                )
                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
            } catch (_: IOException) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                // Stored with the "file:" prefix so onActivityResult can turn it back into a Uri
                // with Uri.parse.
                cameraPhotoPath = "file:" + photoFile.absolutePath
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
            } else takePictureIntent = null;
        }
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"

        val intentArray =
            takePictureIntent?.let { arrayOf(it) }
                ?: arrayOf()

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        fileChooserLauncher.launch(chooserIntent)
    }

    companion object {
        @JvmStatic
        fun getFileNameFromUrl(url: String): String {
            try {
                val uri = Uri.parse(url)
                val path = uri.path     // this strips query params
                if (path != null) {
                    val index = path.lastIndexOf('/')
                    if (index >= 0) return path.substring(index + 1)
                }
            } catch (_: Exception) {

            }
            return "downloaded_file"
        }

        @JvmStatic
        fun applyProxySettings(activity: MainActivity) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw IllegalStateException("Must be called from main thread")
            }

            val proxyUrl = activity.prefs.get("proxy")
            if (proxyUrl.isNullOrEmpty()) {
                return
            }

            val user = activity.prefs.get("proxy_user")
            val password = activity.prefs.get("proxy_password")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Thread(ProxyAuthRunnable(activity, proxyUrl, user, password)).start()
                return
            }

            val webView = activity.webBinding.webView as LollipopFixWebView
            val parts = proxyUrl.split(":")
            val host = parts[0]
            val port = parts[1]

            val needsWebViewRestart = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                WebViewProxy.setProxyLollipop(webView, host, port, user, password)
            } else {
                var handled = false
                try {
                    if (WebFeatures.isSupported("PROXY_OVERRIDE")) {
                        // Set Auth Default first so it knows credentials
                        val auth = ProxyAuthenticator(
                            proxyUrl.split(":")[0],
                            user,
                            password,
                            1
                        )
                        Authenticator.setDefault(auth)

                        val proxyRules = ArrayList<ProxyRule>()
                        val bypassRules = ArrayList<ProxyRule>()
                        proxyRules.add(ProxyRule(proxyUrl))
                        proxyRules.add(ProxyRule("direct://"))

                        val config = AppSettings(16, proxyRules, bypassRules)

                        if (!WebFeatures.isSupported("PROXY_OVERRIDE")) {
                            throw UnsupportedOperationException("Proxy override not supported")
                        }
                        WebFeatures.proxyController.setProxyOverride(
                            config,
                            CallbackExecutor(1),
                            ProxyOverrideListener(2)
                        )
                        handled = true
                    }
                } catch (e: Exception) {
                    // ignored
                }

                // If the proxy override was not applied, set the proxy directly on the WebView
                if (!handled) WebViewProxy.setProxyLollipop(webView, host, port, user, password) else true
            }

            // A true result from the proxy setup means the page is reloaded so it goes through the
            // new proxy.
            if (needsWebViewRestart) {
                (activity.webBinding.webView as LollipopFixWebView).reload()
            }
        }
    }
}
