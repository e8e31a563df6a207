/*
 * Hosts a web app in a WebView and connects its camera, microphone and file requests to Android.
 * onCreate sets up the WebView and loads APP_URL. The chrome client checks camera and microphone
 * requests with isAppOrigin and the permission map, and keeps an unanswered one in
 * mPermissionRequest while EasyPermissions asks the user; onPermissionsGranted or
 * onPermissionsDenied answers it later. File inputs open a system image chooser, and
 * onActivityResult answers the stored mFilePathCallback. Back presses walk the WebView history
 * before leaving the activity.
 */
package com.selleza.gudong.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "GDActivity";
    private WebView gdWebView;
    private String mCameraPhotoPath;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private PermissionRequest mPermissionRequest;


    /**
     * Maps each WebView resource name to the Android runtime permission it needs. A resource
     * missing from this map needs no permission, so both permission paths pass it through for
     * granting.
     */
    private final Map<String, String> permissionChromeToManifest = Collections.synchronizedMap(
        new HashMap<String, String>() {{
            put(PermissionRequest.RESOURCE_AUDIO_CAPTURE, Manifest.permission.RECORD_AUDIO);
            put(PermissionRequest.RESOURCE_VIDEO_CAPTURE, Manifest.permission.CAMERA);
        }}
    );

    private Uri mCapturedImageURI = null;


    private final static int REQUEST_PERMISSION_TRACK = 1;

    private final static int INPUT_FILE_REQUEST_CODE = 1;
    private final static int FILECHOOSER_RESULTCODE   = 1;

    private final static String APP_URL = "https://learn.example/dashboard?app=1";

    private static boolean isAppOrigin(Uri origin) {
        if (origin == null) return false;
        Uri app = Uri.parse(APP_URL);
        return app.getScheme().equalsIgnoreCase(origin.getScheme())
            && app.getHost().equalsIgnoreCase(origin.getHost())
            && app.getPort() == origin.getPort();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gdWebView = findViewById(R.id.gdWebView);
        // Setting a plain WebViewClient makes links load inside this WebView rather than being
        // handed to another app.
        gdWebView.setWebViewClient(new WebViewClient());

        gdWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            public void onPermissionRequest(final PermissionRequest request) {
                Log.d(TAG, "PermissionRequest: " + request.toString());
                // Dropping any earlier pending request first means a later grant or deny callback
                // can only answer the newest request.
                mPermissionRequest = null;

                if (!isAppOrigin(request.getOrigin())) {
                    request.deny();
                    return;
                }

                String[] requestedResources = request.getResources();
                ArrayList<String> permissionsToAsk = new ArrayList<>();
                // Example: the page asks for audio and video and CAMERA is already held, so
                // permissionsToAsk becomes [RECORD_AUDIO] and the request waits for the user. If
                // both are held, the list is empty and every resource is granted at once.
                for (String r : requestedResources) {
                    String androidPermission = permissionChromeToManifest.get(r);
                    if (androidPermission != null && !hasPermissions(androidPermission)) {
                        permissionsToAsk.add(androidPermission);
                    }
                }

                if (permissionsToAsk.size() > 0) {
                    mPermissionRequest = request;
                    // Request permission
                    EasyPermissions.requestPermissions(MainActivity.this,
                        "示例应用需要使用您的摄像头和麦克风", REQUEST_PERMISSION_TRACK,
                        permissionsToAsk.toArray(new String[0]));
                } else
                    request.grant(request.getResources());
            }

            @Override
            @SuppressLint("NewApi")
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView,
                                                     ValueCallback<Uri[]> filePathCallback,
                                                     FileChooserParams fileChooserParams) {
                // A chooser callback still waiting is answered with null before it is replaced, so
                // only one callback is ever pending.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                // Multiple selection is allowed, so onActivityResult must also read several URIs
                // from ClipData. The empty intentArray adds no extra choices to the chooser.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray = new Intent[0];

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(Intent.createChooser(chooserIntent, "选择图片"), INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView that this code will deliver a value to
                // filePathCallback.
                return true;

            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                super.onPermissionRequestCanceled(request);
                Toast.makeText(MainActivity.this, "访问被拒绝。", Toast.LENGTH_SHORT).show();
            }
        });

        gdWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings webSettings = gdWebView.getSettings();

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Lets media start without a tap, so a granted camera or microphone stream can begin
        // playing at once.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setAllowFileAccess(true);

        gdWebView.loadUrl(APP_URL);
    }

    /**
     * Builds a name from "JPEG_" plus a timestamp and an underscore; createTempFile adds digits
     * and ".jpg" so names stay unique in the public Pictures directory, and throws IOException if
     * the file cannot be made.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    /**
     * True only when every permission given is already held.
     */
    private boolean hasPermissions(String... perms) {
        return EasyPermissions.hasPermissions(this, perms);
    }

    /**
     * EasyPermissions sorts the results and calls onPermissionsGranted for the granted permissions
     * and onPermissionsDenied for the refused ones.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (mPermissionRequest != null) {
            // This grants each resource the pending page request asked for whose permission the
            // app now holds, or that needs none. Clearing the request keeps a following
            // onPermissionsDenied, for a permission the user refused, from answering it again.
            ArrayList<String> allowed = new ArrayList<>();
            for (String r : mPermissionRequest.getResources()) {
                String androidPermission = permissionChromeToManifest.get(r);
                if (androidPermission == null || hasPermissions(androidPermission)) {
                    allowed.add(r);
                }
            }
            mPermissionRequest.grant(allowed.toArray(new String[0]));
            mPermissionRequest = null;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // The whole page request is refused, including resources that need no permission.
        if (mPermissionRequest != null) {
            mPermissionRequest.deny();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through pages the WebView has visited; only when there is no history does the
        // activity handle it.
        if (gdWebView.canGoBack()) {
            gdWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with another request code, or arriving with no pending callback, go to the
        // superclass.
        if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            // An OK result with no intent falls back to mCameraPhotoPath, when set. Otherwise
            // several picked images are read from the clip data, else the single data URI is used.
            if (intent == null) {
                if (mCameraPhotoPath != null)
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
            } else if (intent.getClipData() != null) {
                ClipData clipData = intent.getClipData();
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++)
                    results[i] = clipData.getItemAt(i).getUri();
            } else {
                String dataString = intent.getDataString();
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Null results, from a cancel or from no data, tell the page nothing was chosen. Clearing
        // the field lets the next chooser start with no leftover callback.
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }
}
