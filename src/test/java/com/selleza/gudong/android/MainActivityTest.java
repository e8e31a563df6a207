/*
 * Robolectric tests that drive MainActivity through its WebView. They check the launch settings
 * and first URL, the file chooser's round trip from the WebChromeClient through
 * startActivityForResult and back through onActivityResult, and back-button history. Each test
 * gets a new activity from launch(). Page records every value a chooser callback receives, so a
 * test can check that it was answered exactly once and with what.
 */
package com.selleza.gudong.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so the WebView is laid out
        // and has made its first load before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.gdWebView);
    }

    @Test
    public void launchShowsTheAppInAWebView() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(activity.getPackageName());
        // Resolving the launcher intent through the package manager shows that the manifest makes
        // MainActivity the launcher entry, not just that the class can be built.
        assertEquals(MainActivity.class.getName(),
            activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        assertTrue(webView.isShown());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals("https://learn.example/dashboard?app=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pickedImageReachesThePage() {
        Page page = new Page();
        showFileChooser(page);

        // The request code of 1 is what the later onActivityResult calls must match. The picker
        // sits two levels deep: the started intent's EXTRA_INTENT is a chooser, and the chooser's
        // EXTRA_INTENT is the GET_CONTENT request for images.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Intent chooser = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // receiveResult routes the result back as if the picker had returned. A single data URI
        // reaches the page as a one-element array.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, page.answers.size());
        assertArrayEquals(new Uri[]{image}, page.answers.get(0));

        // Several picked images come back as clip data, with no single data URI.
        Page several = new Page();
        showFileChooser(several);
        Uri other = Uri.parse("content://media/external/images/media/8");
        ClipData picked = ClipData.newRawUri(null, image);
        picked.addItem(new ClipData.Item(other));
        Intent result = new Intent();
        result.setClipData(picked);
        // This calls onActivityResult directly with request code 1 and takes the same path that
        // receiveResult does.
        activity.onActivityResult(1, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{image, other}, several.answers.get(0));
    }

    @Test
    public void everyChooserIsAnsweredOnce() {
        Page first = new Page();
        Page second = new Page();
        showFileChooser(first);
        // Opening a second chooser while the first is still pending answers the first with null,
        // so no page callback is left waiting.
        showFileChooser(second);
        assertEquals(1, first.answers.size());
        assertNull(first.answers.get(0));

        // Another request code is not the chooser's: the page is still waiting.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertTrue(second.answers.isEmpty());

        // A cancelled result with the chooser's code 1 answers the waiting page once, with null.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(1, second.answers.size());
        assertNull(second.answers.get(0));

        // OK with no data and no camera photo gives the page nothing.
        Page third = new Page();
        showFileChooser(third);
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(1, third.answers.size());
        assertNull(third.answers.get(0));
    }

    @Test
    public void backStepsThroughHistoryThenFinishes() {
        ShadowWebView history = shadowOf(webView);
        // With two history entries, the first back press must go back in the WebView instead of
        // finishing. After one goBack the history has a single entry, so the second press finishes
        // the activity.
        history.pushEntryToHistory("https://learn.example/dashboard?app=1");
        history.pushEntryToHistory("https://learn.example/course/3");

        activity.onBackPressed();
        assertEquals(1, history.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void showFileChooser(Page page) {
        // The client the activity installed is called directly, with null chooser params, so these
        // tests pass only if that path works without params.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
    }

    /** The page's side of a file chooser: what the WebView hands back to it. */
    private static class Page implements ValueCallback<Uri[]> {
        /**
         * Each entry is one answer. A null entry means the page was told that nothing was picked,
         * and the list size shows how often it was answered.
         */
        final List<Uri[]> answers = new ArrayList<>();

        @Override
        public void onReceiveValue(Uri[] value) {
            answers.add(value);
        }
    }
}
