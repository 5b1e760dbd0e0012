/*
 * Connects a WebView's browser events to MainActivity. Popup windows get a hidden child WebView,
 * and page progress drives the activity's progress bar. File pickers and site permission requests
 * may first go through the activity's camera permission launcher. Before that prompt, the pending
 * callback, chooser parameters or permission request are stored on the activity.
 */
package app.listeners

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Message
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.ralvetro.app.MainActivity
import com.google.android.material.progressindicator.LinearProgressIndicator

class MainWebChromeClient(
    private val activity: MainActivity
) : WebChromeClient() {

    /**
     * Popup requests are opened whatever isDialog and isUserGesture say. The new view is passed
     * back through the WebViewTransport in resultMsg, and sendToTarget completes the handoff so
     * the popup loads into it.
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val newWebView = WebView(activity)
        newWebView.webViewClient = WebNavigationClient(activity)
        // Attached out of sight, so that the view's posts run and WebNavigationClient can destroy it.
        activity.addContentView(newWebView, ViewGroup.LayoutParams(0, 0))

        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()

        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        val progressIndicator: LinearProgressIndicator = activity.progress
        progressIndicator.setProgressCompat(newProgress, true)
        // Each report of 100 or more hides the bar and calls onPageLoaded, so both run again
        // whenever progress reaches 100 again.
        if (newProgress >= 100) {
            activity.progress.hide()
            activity.onPageLoaded()
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>?>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Clean up the previous callback before overwriting it
        activity.filePathCallback?.onReceiveValue(null)
        // Passing null to the earlier callback reports that chooser as cancelled to its page.
        activity.filePathCallback = filePathCallback

        // Camera may be needed when no accept types are given or image types are requested
        val wantsImages = fileChooserParams.acceptTypes.all { type -> type.isBlank() } ||
            fileChooserParams.acceptTypes.any { type ->
                type.contains("image") || type == "*/*"
            }

        // An empty acceptTypes array counts as all blank. For example, ["image/png"] or [""] need
        // the camera, but ["application/pdf"] does not.
        if (wantsImages && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The parameters are kept for after the permission result. Returning true leaves
            // filePathCallback pending until then.
            activity.pendingFileChooserParams = fileChooserParams
            activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            return true
        }

        // Reached when the camera is already granted or no image type is wanted.
        activity.openFileChooser(fileChooserParams)
        return true
    }

    /**
     * OK grants all requested resources, while Cancel or dismissing the dialog denies the whole
     * request.
     */
    override fun onPermissionRequest(request: PermissionRequest) {
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage("${request.origin} wants to use: ${request.resources.joinToString()}")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    // A camera request waits for the app's own camera permission; MainActivityCallback
                    // kind 1 answers it through permissionRequest.
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE in request.resources &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        activity.permissionRequest = request
                        activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    } else request.grant(request.resources)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                .setOnCancelListener { request.deny() }
                .show()
        }
    }
}
