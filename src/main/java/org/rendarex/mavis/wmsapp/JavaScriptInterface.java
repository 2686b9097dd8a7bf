/*
 * Exposes a fixed set of methods to page JavaScript and forwards each call unchanged to the
 * IJavaScriptInterface given at construction, returning its result. Every method carries
 * @JavascriptInterface, without which the WebView would not make it callable from script.
 */
package org.rendarex.mavis.wmsapp;

import android.webkit.JavascriptInterface;

public class JavaScriptInterface
{
    private IJavaScriptInterface activity;

    public JavaScriptInterface(IJavaScriptInterface activity)
    {
        // A null target is rejected here, so none of the forwarding methods needs its own null
        // check.
        if (activity == null)
        {
            throw new IllegalArgumentException();
        }
        this.activity = activity;
    }

    /**
     * WebView invokes bridge methods on its own JavaBridge thread, not the UI thread, so the
     * target must accept calls from there.
     */
    @JavascriptInterface
    public void saveUserSetting(String key, String value)
    {
        activity.saveUserSetting(key, value);
    }

    @JavascriptInterface
    public String getUserSetting(String key)
    {
        return activity.getUserSetting(key);
    }

    @JavascriptInterface
    public void textToSpeech(String text)
    {
        activity.textToSpeech(text);
    }

    @JavascriptInterface
    public String GetHostname()
    {
        return activity.GetHostname();
    }

    @JavascriptInterface
    public void BarcodeHandled(String barcode)
    {
        activity.BarcodeHandled(barcode);
    }

    @JavascriptInterface
    public boolean ExecuteBarcodeQueue()
    {
        return activity.ExecuteBarcodeQueue();
    }

    @JavascriptInterface
    public void ClearBarcodeQueue()
    {
        activity.ClearBarcodeQueue();
    }

    @JavascriptInterface
    public void ShowKeyboard() {
        activity.ShowKeyboard();
    }
}
