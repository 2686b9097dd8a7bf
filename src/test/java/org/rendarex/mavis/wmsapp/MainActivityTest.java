/*
 * Runs MainActivity under Robolectric and checks, through the shadow of its WebView and the
 * JavaScript bridge it registers, how it loads the saved URL, turns scans into page calls, queues
 * barcodes, stores user settings, speaks, shows the keyboard and handles back presses. Each test
 * calls start() first so the fields point at the new activity. Scans go through StartApp.scan,
 * which fires the scanner trigger and then waits for background and main-thread work before
 * anything is asserted.
 */
package org.rendarex.mavis.wmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.rendarex.mavis.wmsapp.StartApp.scan;
import static org.rendarex.mavis.wmsapp.StartApp.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Default preferences of the test application; a test writes to it before start() to set what
     * the activity reads when it is created.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowWebView webView;
    private JavaScriptInterface bridge;

    private void start()
    {
        // setup() drives the activity through create, start and resume, so it already takes scans
        // when start() returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = shadowOf((WebView) activity.findViewById(R.id.appWebView));
        // The bridge is looked up by the name the page uses, "Rendarex"; it is null if the
        // activity registered it under any other name.
        bridge = (JavaScriptInterface) webView.getJavascriptInterface("Rendarex");
    }

    /**
     * Expected URL for one page call; the argument must already be escaped as the activity escapes
     * it, and the typeof guard makes a page without rendarexScanner ignore the call.
     */
    private static String pageCall(String escaped)
    {
        return "javascript:if (typeof rendarexScanner !== 'undefined') { rendarexScanner('" + escaped + "'); }";
    }

    @Test
    public void startWithoutUrlShowsNotConfiguredAndHidesActionBar()
    {
        start();
        assertEquals("<p>" + activity.getString(R.string.app_not_configured) + "</p>", webView.getLastLoadData().data);
        assertFalse(activity.getActionBar().isShowing());
    }

    @Test
    public void startLoadsSavedUrl()
    {
        prefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.setting_app_url), "http://localhost/wms").commit();
        start();
        assertEquals("http://localhost/wms", webView.getLastLoadedUrl());
        // Recreation must load the saved URL again and give the new WebView a WebViewClient.
        controller.recreate();
        ShadowWebView recreated = shadowOf((WebView) controller.get().findViewById(R.id.appWebView));
        assertEquals("http://localhost/wms", recreated.getLastLoadedUrl());
        assertNotNull(recreated.getWebViewClient());
    }

    @Test
    public void settingScanSavesAndLoadsUrlWithoutQueueing() throws Exception
    {
        start();
        scan("SETTING:APP-URL=http://localhost:8080/wms");
        assertEquals("http://localhost:8080/wms", webView.getLastLoadedUrl());
        assertEquals("http://localhost:8080/wms", prefs.getString(activity.getString(R.string.setting_app_url), null));
        assertFalse(bridge.ExecuteBarcodeQueue());
    }

    @Test
    public void scanCallsPageWithEscapedBarcodeAndIgnoresEmptyOne() throws Exception
    {
        start();
        // An empty barcode loads nothing and queues nothing.
        scan("");
        assertNull(webView.getLastLoadedUrl());
        assertFalse(bridge.ExecuteBarcodeQueue());
        // Quote, backslash and newline are escaped for the single-quoted JavaScript string: a'b\c,
        // a newline, then d becomes a\'b\\c\nd.
        scan("a'b\\c\nd");
        assertEquals(pageCall("a\\'b\\\\c\\nd"), webView.getLastLoadedUrl());
        // The loaded URL is compared after Uri.decode, so the percent sign must reach the page
        // encoded; sent raw, decoding would turn 10%20A into 10 A.
        scan("10%20A");
        assertEquals(pageCall("10%20A"), Uri.decode(webView.getLastLoadedUrl()));
    }

    @Test
    public void barcodeQueue() throws Exception
    {
        start();
        // Once BarcodeHandled("111") is called the next page call is for 222, so the second 111
        // scan never gets a call of its own.
        scan("111");
        scan("111");
        scan("222");
        assertTrue(bridge.ExecuteBarcodeQueue());
        // ExecuteBarcodeQueue returns true while a barcode waits, but the page call it makes shows
        // only after settle().
        settle();
        assertEquals(pageCall("111"), webView.getLastLoadedUrl());
        bridge.BarcodeHandled("111");
        assertTrue(bridge.ExecuteBarcodeQueue());
        settle();
        assertEquals(pageCall("222"), webView.getLastLoadedUrl());
        bridge.ClearBarcodeQueue();
        assertFalse(bridge.ExecuteBarcodeQueue());
    }

    @Test
    public void userSettings()
    {
        start();
        bridge.saveUserSetting("printer", "P1");
        assertEquals("P1", bridge.getUserSetting("printer"));
        assertEquals("P1", prefs.getString("USER_printer", null));
        // Values live under the key prefixed with USER_; an unknown key gives an empty string, not
        // null.
        assertEquals("", bridge.getUserSetting("unknown"));
    }

    @Test
    public void speechHostnameAndKeyboard()
    {
        start();
        bridge.textToSpeech("Pak 3 stuks");
        assertEquals("Pak 3 stuks", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        ShadowSystemProperties.override("net.hostname", "handheld-7");
        assertEquals("handheld-7", bridge.GetHostname());
        bridge.ShowKeyboard();
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses()
    {
        start();
        activity.onBackPressed();
        assertEquals("Klik nogmaals op TERUG om af te sluiten.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and shows a second toast; the press after it, with no wait, closes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausedAppTakesNoScansUntilResumed() throws Exception
    {
        start();
        controller.pause();
        scan("111");
        // While paused the activity takes no scan; after resume a new scan reaches the page.
        assertNull(webView.getLastLoadedUrl());
        controller.resume();
        scan("111");
        assertEquals(pageCall("111"), webView.getLastLoadedUrl());
    }

    @Test
    public void bridgeRefusesNullActivity()
    {
        assertThrows(IllegalArgumentException.class, () -> new JavaScriptInterface(null));
    }
}
