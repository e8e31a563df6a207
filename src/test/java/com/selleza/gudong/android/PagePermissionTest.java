/*
 * Tests how MainActivity's WebChromeClient handles a page asking for camera and microphone. A
 * request from any origin but the app's is denied without asking Android. Resources whose Android
 * permission is already held, or that map to none, are granted at once. The rest go through a
 * runtime permission request with code 1, whose result becomes a grant of only the allowed
 * resources, or a deny. A rationale dialog may come first, where cancel denies and OK asks
 * Android. PageRequest plays the WebView's request and records the outcome, while answer() plays
 * Android.
 */
package com.selleza.gudong.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagePermissionTest {
    /**
     * Only requests from this origin get as far as Android's permission flow.
     */
    private static final String APP_ORIGIN = "https://learn.example/";
    /**
     * Video capture maps to CAMERA and audio capture to RECORD_AUDIO, and the asked permissions
     * keep this order.
     */
    private static final String[] CAMERA_AND_MIC =
        {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};

    private MainActivity activity;
    private WebChromeClient chrome;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.gdWebView);
        // The test takes the client from the shadow WebView so it can call it as the WebView
        // itself would.
        chrome = shadowOf(webView).getWebChromeClient();
    }

    @Test
    public void requestFromAnotherOriginIsDenied() {
        PageRequest request = new PageRequest("https://other.example/", CAMERA_AND_MIC);
        chrome.onPermissionRequest(request);

        assertTrue(request.denied);
        // A null last request shows that Android was never asked.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void androidIsAskedAndItsAnswerReachesThePage() {
        PageRequest denied = new PageRequest(APP_ORIGIN, CAMERA_AND_MIC);
        chrome.onPermissionRequest(denied);
        answer(shadowOf(activity).getLastRequestedPermission(),
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertTrue(denied.denied);
        assertNull(denied.granted);

        PageRequest granted = new PageRequest(APP_ORIGIN, CAMERA_AND_MIC);
        chrome.onPermissionRequest(granted);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Code 1 is the request code that onRequestPermissionsResult must see for the answer to
        // reach this page.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
            asked.requestedPermissions);

        answer(asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(CAMERA_AND_MIC, granted.granted);
        assertFalse(granted.denied);
    }

    @Test
    public void partlyAllowedRequestIsGrantedWhatAndroidAllowedAndAnsweredOnce() {
        PageRequest request = new PageRequest(APP_ORIGIN, CAMERA_AND_MIC);
        chrome.onPermissionRequest(request);
        answer(shadowOf(activity).getLastRequestedPermission(),
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);

        // With camera allowed and microphone refused, only video capture is granted, and denied
        // stays false, so the page is answered once and not also denied.
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, request.granted);
        assertFalse(request.denied);
    }

    @Test
    public void heldOrUnmappedResourcesAreGrantedAtOnce() {
        // Because CAMERA is already held, a video-only request is granted without asking. MIDI
        // sysex has no Android permission mapped to it, so it is granted too. The null at the end
        // covers both requests.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PageRequest held = new PageRequest(APP_ORIGIN, PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(held);
        assertArrayEquals(held.getResources(), held.granted);

        PageRequest unmapped = new PageRequest(APP_ORIGIN, PermissionRequest.RESOURCE_MIDI_SYSEX);
        chrome.onPermissionRequest(unmapped);
        assertArrayEquals(unmapped.getResources(), unmapped.granted);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void rationaleDialogCancelDeniesAndOkAsksAndroid() {
        // A rationale flag for CAMERA makes the activity show its explanation dialog before asking
        // Android.
        shadowOf(activity.getPackageManager())
            .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PageRequest cancelled = new PageRequest(APP_ORIGIN, CAMERA_AND_MIC);
        chrome.onPermissionRequest(cancelled);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals("示例应用需要使用您的摄像头和麦克风", shadowOf(first).getMessage().toString());

        // Cancel denies the page and closes the dialog, and no permission request is made.
        click(first, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.denied);
        assertFalse(first.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A later request builds a new dialog instead of reusing the dismissed one.
        chrome.onPermissionRequest(new PageRequest(APP_ORIGIN, CAMERA_AND_MIC));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());

        // OK goes on to ask Android for both permissions, with the same request code 1.
        click(second, DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
            asked.requestedPermissions);
    }

    @Test
    public void withdrawnRequestShowsAToast() {
        // When the page withdraws its request, the user sees this fixed toast text.
        chrome.onPermissionRequestCanceled(new PageRequest(APP_ORIGIN, CAMERA_AND_MIC));
        assertEquals("访问被拒绝。", ShadowToast.getTextOfLatestToast());
    }

    /** Android's answer: it grants the app what the user allowed, then tells the activity. */
    private void answer(PermissionsRequest asked, int... results) {
        // Permissions are granted in the shadow application before the result is delivered, so any
        // check the activity makes agrees with the results array. results[i] belongs to
        // requestedPermissions[i].
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            }
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the click posted, such as the dialog's dismissal,
        // before the test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's side of a permission request: what the WebView would hand to the app. */
    private static class PageRequest extends PermissionRequest {
        private final Uri origin;
        private final String[] resources;
        /**
         * granted stays null until grant() is called, and denied stays false until deny() is
         * called. The tests read both to tell a grant, a deny and no answer apart.
         */
        String[] granted;
        boolean denied;

        PageRequest(String origin, String... resources) {
            // The origin string is parsed once, so getOrigin returns a Uri, just as the WebView's
            // request does.
            this.origin = Uri.parse(origin);
            this.resources = resources;
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return resources;
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }
}
