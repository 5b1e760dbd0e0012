/*
 * Hosts the site in AppWebView and routes its events. The WebViewClient drives the progress bar,
 * the offline view and link routing, while MainWebChromeClient, DownloadStartListener and the
 * result launchers handle pickers, permissions and downloads. The numbered kinds of
 * MainActivityRunnable, MainActivityProvider and MainActivityCallback carry out the single steps.
 * onCreate must run before anything else, because it binds every lateinit view and registers the
 * network callback that onDestroy removes. The pending chooser, permission and camera state sits
 * in public fields, shared with the listener objects this screen passes itself to.
 */
package com.ralvetro.app

import android.Manifest
import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.ContextMenu
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.listeners.ColorValueCallback
import app.listeners.DownloadRunnable
import app.listeners.DownloadStartListener
import app.listeners.InsetsPaddingCallback
import app.listeners.MainActivityCallback
import app.listeners.MainActivityClickListener
import app.listeners.MainActivityProvider
import app.listeners.MainActivityRunnable
import app.listeners.MainWebChromeClient
import app.listeners.MenuClickListener
import app.listeners.SaveResultTask
import app.view.ViewSupplier
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.ralvetro.app.ui.IntroView
import com.ralvetro.app.web.AppWebView
import functions.NoArgFunction
import java.io.File
import lock.AppLock
import results.ActivityResultData

/** The screen: the site in a web view behind the launch intro, with the app lock over it. */
class MainActivity : ComponentActivity() {
    /**
     * These are bound in onCreate. Reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var web: AppWebView
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var progress: LinearProgressIndicator
    lateinit var offlineView: View
    lateinit var pageLoader: View
    lateinit var exitPill: View
    lateinit var lockView: View
    lateinit var retryButton: TextView
    lateinit var retrySpinner: View

    /** True once the intro has handed over and the screen is unlocked. */
    @JvmField var ready = false
    /**
     * Built in onCreate from the device's lock state at that moment.
     */
    lateinit var appLock: AppLock
    @JvmField var filePathCallback: ValueCallback<Array<Uri>?>? = null
    @JvmField var pendingFileChooserParams: WebChromeClient.FileChooserParams? = null
    @JvmField var permissionRequest: PermissionRequest? = null
    @JvmField var pendingPermissionAction: NoArgFunction? = null
    /**
     * openFileChooser sets this just before the chooser starts, to the file the camera app is told
     * to write.
     */
    @JvmField var cameraUri: Uri? = null

    /** The camera permission answers both a waiting file chooser (kind 0) and a page's camera request (kind 1). */
    @JvmField val cameraPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(RequestPermission()) {
        // Both kinds run for every answer to this launcher, kind 0 first, whichever request asked
        // for the camera.
        MainActivityCallback(this, 0).apply(it)
        MainActivityCallback(this, 1).apply(it)
    }
    @JvmField val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(RequestPermission(), MainActivityCallback(this, 2)::apply)
    private val fileChooserLauncher = registerForActivityResult(StartActivityForResult()) {
        // The raw result is repacked as ActivityResultData before it reaches kind 3. Its data
        // intent may be null, for example when the chooser is cancelled.
        MainActivityCallback(this, 3).apply(ActivityResultData(it.resultCode, it.data))
    }
    private val unlockLauncher = registerForActivityResult(StartActivityForResult()) {
        // Only RESULT_OK goes on. A cancelled credential check does nothing here, so the lock view
        // stays as showLockScreen left it.
        if (it.resultCode == RESULT_OK) MainActivityProvider(this, 2).invoke()
    }
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // onAvailable arrives on a ConnectivityManager thread, so kind 7 is moved to the UI thread
        // before it runs.
        override fun onAvailable(network: Network) = runOnUiThread(MainActivityRunnable(this@MainActivity, 7))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the content draw behind the system bars. The root's insets listener receives the
        // bar sizes.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The layout comes from ViewSupplier kind 0 rather than a layout resource. The lookups
        // that follow only find views after setContentView has attached it.
        val root = ViewSupplier(0, this).invoke() as View
        setContentView(root)
        ViewCompat.setOnApplyWindowInsetsListener(root, InsetsPaddingCallback(1))
        // requireViewById throws IllegalArgumentException when an id is missing, so a layout
        // change fails here at once rather than later.
        web = ActivityCompat.requireViewById(this, R.id.web)
        swipeLayout = ActivityCompat.requireViewById(this, R.id.swipe)
        progress = ActivityCompat.requireViewById(this, R.id.progress)
        offlineView = ActivityCompat.requireViewById(this, R.id.offline)
        pageLoader = ActivityCompat.requireViewById(this, R.id.page_loader)
        exitPill = ActivityCompat.requireViewById(this, R.id.exit_pill)
        lockView = ActivityCompat.requireViewById(this, R.id.lock)
        retryButton = ActivityCompat.requireViewById(this, R.id.retry)
        retrySpinner = ActivityCompat.requireViewById(this, R.id.retry_spinner)
        appLock = AppLock(this)

        // MainActivityProvider kind 3 answers the home URL; the cast fails on anything other than
        // a String.
        val home = MainActivityProvider(this, 3).invoke() as String
        // Seeds the host list that isInternalUri checks. The list lives in the companion and
        // outlives each activity, so the contains test keeps a recreated activity from adding the
        // host twice. A home URL with no host adds nothing.
        Uri.parse(home).host?.let { if (it !in sharedList) sharedList.add(it) }

        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.setSupportMultipleWindows(true)
        web.settings.javaScriptCanOpenWindowsAutomatically = true
        // Exposes the web view object itself to page script as AppBridge, which PAGE_JS calls
        // setInnerScrolled on.
        web.addJavascriptInterface(web, "AppBridge")
        web.webViewClient = object : WebViewClient() {
            // Reset at each page start and set by main-frame errors, so onPageFinished can tell a
            // failed load from a good one.
            var failed = false

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                failed = false
                // Clears the inner-scroll flag before the new page's script can report again.
                web.innerScrolled = false
                progress.visibility = View.VISIBLE
                // Posted rather than run, so kind 0 runs after this callback has returned.
                web.post(MainActivityRunnable(this@MainActivity, 0))
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Kind 5 runs on every finish, and kind 4 only when no main-frame error came since
                // the page started. An offline load sets failed in onReceivedError, so kind 4 is
                // skipped.
                MainActivityRunnable(this@MainActivity, 5).run()
                if (!failed) MainActivityRunnable(this@MainActivity, 4).run()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors for subresources such as images are ignored; only a failure of the page
                // itself shows the offline view.
                if (request.isForMainFrame) {
                    failed = true
                    offlineView.visibility = View.VISIBLE
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                // Returning false lets the web view load the URL itself; returning true means this
                // client has handled it.
                if (isInternalUri(uri)) return false
                // Web links to other hosts open in a browser, and other schemes such as mailto: or
                // tel: go to whatever app claims them. Either way the web view stays on its page.
                if (uri.scheme == "http" || uri.scheme == "https") openInBrowser(uri) else openExternal(uri)
                return true
            }
        }
        web.webChromeClient = MainWebChromeClient(this)
        web.setDownloadListener(DownloadStartListener(this))
        // After this, long presses on the web view call onCreateContextMenu.
        registerForContextMenu(web)

        swipeLayout.setOnRefreshListener { reloadPage() }
        // Answering true tells the layout that the child can still scroll up, so pull-to-refresh
        // starts only while the web view reports canPullToRefresh.
        swipeLayout.setOnChildScrollUpCallback { _, _ -> !web.canPullToRefresh }
        retryButton.setOnClickListener(MainActivityClickListener(this, 0))
        ActivityCompat.requireViewById<View>(this, R.id.unlock).setOnClickListener(MainActivityClickListener(this, 1))
        // The intro reports back through MainActivityProvider kind 1.
        ActivityCompat.requireViewById<IntroView>(this, R.id.intro).listener = MainActivityProvider(this, 1)
        (MainActivityProvider(this, 0).invoke() as ConnectivityManager).registerDefaultNetworkCallback(networkCallback)
        // Registered with this activity as the lifecycle owner, so the callback is dropped when
        // the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first walks the page history. With no history, the first press shows the
                // exit pill, and a press while the pill is still visible finishes the activity.
                when {
                    web.canGoBack() -> web.goBack()
                    exitPill.visibility == View.VISIBLE -> finish()
                    else -> {
                        // Cancelling the running animation and restoring alpha and offset make the
                        // pill show fully, even if an earlier animation left it part-way.
                        exitPill.animate().cancel()
                        exitPill.alpha = 1f
                        exitPill.translationY = 0f
                        exitPill.visibility = View.VISIBLE
                        // Kind 1 is posted to run 2000 ms after the pill appears.
                        exitPill.postDelayed(MainActivityRunnable(this@MainActivity, 1), 2000L)
                    }
                }
            }
        })
        // This runs only from API 33, where POST_NOTIFICATIONS is a runtime permission, and only
        // while that permission is not granted. Registering a launcher here is allowed because
        // onCreate runs before the activity starts.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            registerForActivityResult(RequestPermission(), InsetsPaddingCallback(0)::apply).launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // A "url" extra in the launching intent takes precedence over the home page.
        web.loadUrl(intent.getStringExtra("url") ?: home)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent without a "url" extra leaves the current page as it is.
        intent.getStringExtra("url")?.let { web.loadUrl(it) }
    }

    /**
     * Removes the callback registered in onCreate, so it stops posting to this activity.
     */
    override fun onDestroy() {
        (MainActivityProvider(this, 0).invoke() as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // hitTestResult describes the last touched element, and extra holds its link or image URL.
        val hit = web.hitTestResult
        val image = hit.type == WebView.HitTestResult.IMAGE_TYPE || hit.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
        val target = hit.extra
        // Only images and plain links with a known URL get items. Other hits return before
        // anything is added.
        if (target == null || !image && hit.type != WebView.HitTestResult.SRC_ANCHOR_TYPE) return
        menu.setHeaderTitle(target)
        // Each item's position becomes its action number for MenuClickListener: copy 0, share 1,
        // open 2, download 3.
        intArrayOf(R.string.menu_copy, R.string.menu_share, R.string.menu_open, R.string.menu_download).forEachIndexed { action, title ->
            menu.add(title).setOnMenuItemClickListener(MenuClickListener(this, target, action))
        }
        // Images get one more item, which runs the save on a new thread so the listener returns at
        // once. Returning true marks the click as handled.
        if (image) menu.add(R.string.menu_save).setOnMenuItemClickListener {
            val task = SaveResultTask(this, target, URLUtil.guessFileName(target, null, null), null, web.settings.userAgentString)
            Thread { task.invoke() }.start()
            true
        }
    }

    /** Offers the page's own picker, plus a camera capture into cacheDir/camera when the camera may be used. */
    fun openFileChooser(params: WebChromeClient.FileChooserParams) {
        // The page's own picker intent becomes the chooser; without the camera permission no
        // capture option is added.
        val chooser = Intent.createChooser(params.createIntent(), null)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Each chooser gets a fresh temp file, created before the capture starts, because
            // EXTRA_OUTPUT needs a target to write to. The FileProvider authority is packageName
            // plus ".files" and has to match the provider declared in the manifest.
            val dir = File(cacheDir, "camera").apply { mkdirs() }
            val uri = FileProvider.getUriForFile(this, "$packageName.files", File.createTempFile("capture", ".jpg", dir))
            cameraUri = uri
            val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // EXTRA_INITIAL_INTENTS shows the camera capture beside the picker targets in the same
            // chooser.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(capture))
        }
        fileChooserLauncher.launch(chooser)
    }

    /**
     * Toast needs a thread with a Looper, so call this on the main thread; showMessage wraps it
     * for other threads.
     */
    fun showToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    /** Safe from any thread. */
    fun showMessage(text: String) = runOnUiThread { showToast(text) }

    /**
     * Hides the retry spinner and puts the button back to its idle text and enabled state.
     */
    fun resetRetry() {
        retrySpinner.visibility = View.GONE
        retryButton.setText(R.string.retry)
        retryButton.isEnabled = true
    }

    /**
     * Only reloads the page. The refresh indicator is cleared later, in onPageLoaded.
     */
    fun reloadPage() = web.reload()

    /** Covers the page and asks for the device credential; its OK runs MainActivityProvider kind 2. */
    fun showLockScreen() {
        // Alpha is forced to 1 so the page is fully covered, whatever alpha the view had before.
        // When no secure lock is set, createConfirmDeviceCredentialIntent answers null and no
        // prompt starts.
        lockView.alpha = 1f
        lockView.visibility = View.VISIBLE
        (getSystemService(KEYGUARD_SERVICE) as KeyguardManager)
            .createConfirmDeviceCredentialIntent(getString(R.string.lock_title), null)
            ?.let { unlockLauncher.launch(it) }
    }

    fun hideLockScreen() {
        ready = true
    }

    fun applyThemeColor(color: Int) {
        // One colour tints the status bar, the progress bar and the refresh spinner.
        window.statusBarColor = color
        progress.progressTintList = ColorStateList.valueOf(color)
        swipeLayout.setColorSchemeColors(color)
    }

    fun startDownload(url: String, userAgent: String, contentDisposition: String?, mimeType: String?) {
        DownloadRunnable(this, url, URLUtil.guessFileName(url, contentDisposition, mimeType), userAgent, 0).run()
    }

    fun copyToClipboard(text: String, label: String) {
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, text))
    }

    fun openExternal(uri: Uri) {
        // runCatching absorbs the exception startActivity throws when no app handles the URI, so
        // the tap simply does nothing.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }

    fun openInBrowser(uri: Uri) {
        // CATEGORY_BROWSABLE keeps the targets to apps that accept links opened from a browser.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)) }
    }

    /** The page reached 100 %: the loader ends, the intro may exit, and the page's theme colour is read. */
    fun onPageLoaded() {
        // Kind 5 runs here as well as from onPageFinished.
        MainActivityRunnable(this, 5).run()
        swipeLayout.isRefreshing = false
        // Set on every load that reaches this point, not only the first.
        ActivityCompat.requireViewById<IntroView>(this, R.id.intro).exitRequested = true
        // The script's answer reaches ColorValueCallback JSON-encoded, quotes included:
        // "\"#112233\"" for a meta, "\"\"" without one.
        @Suppress("UNCHECKED_CAST")
        web.evaluateJavascript(PAGE_JS, ColorValueCallback(this) as ValueCallback<String>)
    }

    /**
     * sharedList is shared by every instance and never cleared, so a host stays listed for the
     * life of the process.
     */
    companion object {
        /** The hosts that count as the app's own, filled from the home URL's host. */
        @JvmField val sharedList: MutableList<String> = ArrayList()

        @JvmStatic fun isInternalUri(uri: Uri): Boolean =
            (uri.scheme == "http" || uri.scheme == "https") && uri.host in sharedList

        /** Reports scrolled inner regions to AppWebView once per page, and answers the theme-color meta. */
        private const val PAGE_JS = "(function(){if(!window.appScroll){window.appScroll=1;" +
            "addEventListener('scroll',function(e){if(e.target!==document)AppBridge.setInnerScrolled(e.target.scrollTop>0)},true)}" +
            "var m=document.querySelector('meta[name=\"theme-color\"]');return m?m.content:''})()"
    }
}
