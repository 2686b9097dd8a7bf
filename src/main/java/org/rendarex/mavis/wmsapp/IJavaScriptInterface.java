/*
 * Declares the calls the embedded web page may make on its host: user settings, speech, hostname,
 * keyboard and a queue of scanned barcodes.
 */
package org.rendarex.mavis.wmsapp;

public interface IJavaScriptInterface
{
    void saveUserSetting(String key, String value);

    String getUserSetting(String key);

    void textToSpeech(String text);

    String GetHostname();

    void BarcodeHandled(String barcode);

    boolean ExecuteBarcodeQueue();

    void ClearBarcodeQueue();

    void ShowKeyboard();
}
