/*
 * Hosts a WebView that shows a configured web app and feeds it hardware barcode scans. onCreate
 * requests an EMDKManager; once onOpened delivers it, a hard-trigger scanner is enabled, and
 * onStatus re-arms read() each time the scanner goes IDLE. Scans reach onData and are posted
 * through AsyncScannerData to the UI thread, where a SETTING:APP-URL= code stores and loads a new
 * app URL and any other code is queued in BarcodeQueue and passed to the page function
 * rendarexScanner. The page calls back through the bridge named Rendarex to confirm, replay or
 * clear queued codes, keep USER_-prefixed settings, speak text or toggle the keyboard. onPause and
 * onStop tear the scanner down, and onResume builds it again.
 */
package org.rendarex.mavis.wmsapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements EMDKManager.EMDKListener, Scanner.StatusListener,
            Scanner.DataListener, IJavaScriptInterface
{
    private static final String TAG = "MainActivity";

    private EMDKManager emdkManager = null;
    private BarcodeManager barcodeManager = null;
    private Scanner scanner = null;

    /**
     * Holds codes sent to the page but not yet confirmed through BarcodeHandled. It is
     * synchronized because the UI thread (onPostExecute) and the JavaScript bridge thread both
     * touch it.
     */
    private List<String> BarcodeQueue = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onBackPressed() {
        // The first press only sets the flag and shows a toast; a second press within 2000 ms
        // reaches super.onBackPressed and leaves the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            toast = Toast.makeText(this, "Klik nogmaals op TERUG om af te sluiten.", Toast.LENGTH_SHORT);
            toast.show();
            // The Handler is bound to the main looper, so the reset runs on the same thread that
            // reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                    toast.cancel();
                }
            }, 2000);
        }
    }

    boolean doubleBackToExitPressedOnce = false;
    private Toast toast = null;

    private void killToast()
    {
        // Used by onPause so the back-press hint does not stay on screen once the activity is
        // left.
        if (toast != null) toast.cancel();
    }

    private WebView appWebView;
    private TextToSpeech speech;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();

        appWebView = findViewById(R.id.appWebView);
        // Page scripts reach the bridge as window.Rendarex, e.g. Rendarex.getUserSetting(key).
        appWebView.addJavascriptInterface(new JavaScriptInterface(this), "Rendarex");
        WebSettings webSettings = appWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false); // Enable playing audio
        // A plain WebViewClient keeps navigation inside this WebView instead of handing URLs to an
        // external browser.
        appWebView.setWebViewClient(new WebViewClient());
        // A page is loaded only when there is no saved state or restoreState returns null;
        // otherwise the restored page and history are kept. With a null bundle the short-circuit
        // skips restoreState.
        if (savedInstanceState == null || appWebView.restoreState(savedInstanceState) == null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // An empty default marks an unconfigured device; the URL is set later by scanning a
            // SETTING:APP-URL= code.
            String url = prefs.getString(getString(R.string.setting_app_url), "");
            if (url != null && !url.isEmpty())
            {
                appWebView.loadUrl(url);
            }
            else
            {
                appWebView.loadData(String.format("<p>%s</p>", getString(R.string.app_not_configured)),
                        "text/html; charset=UTF-8", null);
            }
        }

        speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The Dutch locale is applied only when initialization does not report ERROR.
                if (status != TextToSpeech.ERROR) {
                    // To Choose language of speech
                    speech.setLanguage(new Locale("nl", "NL"));
                }
            }
        });

        // Only requests the manager; the scanner itself is built later in onOpened.
        createScanner();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        speech.shutdown();

        if (emdkManager != null)
        {
            // release() with no argument frees every feature, and nulling the field stops onPause
            // and onResume from using the released manager.
            emdkManager.release();
            emdkManager = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        appWebView.saveState(outState);
    }

    // When application is sent to background
    @Override
    protected void onPause()
    {
        killToast();

        super.onPause();
        deInitScanner();
        if(emdkManager != null)
        {
            // Only the barcode feature is released, so emdkManager stays open and onResume can
            // fetch a new BarcodeManager from it.
            emdkManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
        }
    }

    // When application is resumed
    @Override
    protected void onResume()
    {
        super.onResume();
        // If onOpened has not delivered the manager yet, nothing happens here and onOpened does
        // the setup instead.
        if(emdkManager != null)
        {
            barcodeManager = (BarcodeManager)emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
            try
            {
                initializeScanner();
            }
            catch (ScannerException e)
            {
                Log.e(TAG, "onResume EDMKManager failed.", e);
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Calling deInitScanner after onPause is harmless, since it does nothing once scanner is
        // null.
        deInitScanner();
    }

    private void deInitScanner()
    {
        try
        {
            if (scanner != null)
            {
                // Listeners are removed before disable so no callbacks arrive for a scanner being
                // dropped; if any call throws, the exception is only logged and scanner keeps its
                // value.
                scanner.removeDataListener(this);
                scanner.removeStatusListener(this);
                scanner.disable();
                scanner = null;
            }
        }
        catch (ScannerException e) {
            Log.e(TAG, "Kan scanner niet stoppen", e);
        }
    }

    @Override
    public void onOpened(EMDKManager emdkManager)
    {
        // Stored first because initializeScanner reads emdkManager.
        this.emdkManager = emdkManager;
        try
        {
            initializeScanner();
        }
        catch (ScannerException e)
        {
            Log.e(TAG, "onOpend EDMKManager failed.", e);
        }
    }

    @Override
    public void onClosed()
    {
        if (emdkManager != null)
        {
            emdkManager.release();
            emdkManager = null;
        }
    }

    @Override
    public void onData(ScanDataCollection scanDataCollection)
    {
        // Null collections and non-SUCCESS results are ignored; each ScanData of a successful scan
        // gets its own task, in list order.
        if (scanDataCollection != null && scanDataCollection.getResult() == ScannerResults.SUCCESS)
        {
            ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();
            for(ScanDataCollection.ScanData data : scanData)
            {
                String dataString = data.getData();
                // doInBackground only passes the string through; the point is that onPostExecute
                // runs on the UI thread, where the WebView and preferences are updated.
                new AsyncScannerData().execute(dataString);
            }

        }
    }

    /**
     * Takes one code per execute; ExecuteBarcodeQueue reuses it to send a queued code to the page
     * again.
     */
    private class AsyncScannerData extends AsyncTask<String,Void,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return params[0];
        }

        @Override
        protected void onPostExecute(String barcode)
        {
            // Null and empty codes are dropped without any effect.
            if((barcode != null) && !barcode.equals(""))
            {
                if (barcode.startsWith("SETTING:APP-URL="))
                {
                    // replace removes every occurrence of the prefix, so "SETTING:APP-URL=abc"
                    // yields "abc".
                    String value = barcode.replace("SETTING:APP-URL=", "");
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(getString(R.string.setting_app_url), value);
                    // commit writes synchronously, so the new URL is stored before it is loaded
                    // and the next onCreate finds it.
                    editor.commit();
                    appWebView.loadUrl(value);
                }
                else
                {


                    Log.d("queue", barcode);
                    // A code that is still pending is kept once, but it is still passed to the
                    // page on every scan.
                    if (!BarcodeQueue.contains(barcode)) {
                        BarcodeQueue.add(barcode);
                    }

                    // Escape the barcode so it stays inside the JavaScript string literal
                    // and percent-encode '%', as the WebView percent-decodes a javascript: URL
                    String escaped = barcode.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
                    // If the page defines no rendarexScanner the call does nothing, yet the code
                    // stays queued until BarcodeHandled removes it.
                    appWebView.loadUrl(String.format("javascript:if (typeof rendarexScanner !== 'undefined') { rendarexScanner('%s'); }", escaped));
                }
            }
        }
    }


    @Override
    public void onStatus(StatusData statusData)
    {
        StatusData.ScannerStates state = statusData.getState();
        // Only IDLE is acted on: each return to IDLE issues a new read(), so the scanner keeps
        // waiting for the next trigger press.
        switch (state)
        {
            // Scanner is IDLE
            case IDLE:
                try
                {
                    // Wait a little
                    try
                    {
                        // Blocks the callback thread for 100 ms; an interrupt is only logged and
                        // the read still goes ahead.
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        Log.e(TAG, "Sleep failed.", e);
                    }

                    Scanner scanner = this.scanner; // onPause may clear the field meanwhile
                    if (scanner == null) break;
                    // The config is fetched, changed and written back before every read, since
                    // setConfig takes the whole object.
                    ScannerConfig config = scanner.getConfig();
                    config.scanParams.audioStreamType = ScannerConfig.AudioStreamType.RINGER; // Use the ringer stream.
                    scanner.setConfig(config);
                    scanner.read();
                }
                catch (ScannerException e)
                {
                    Log.e(TAG, "scanner.read failed", e);
                }
                break;
            // Other states
            default:
                break;
        }
    }

    private void createScanner()
    {
        // The result only says whether the request was accepted; the manager itself arrives
        // through onOpened. On failure nothing but a log entry follows, so no scanner is created.
        EMDKResults results = EMDKManager.getEMDKManager(getApplicationContext(), this);
        if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS)
        {
            Log.e(TAG, "EMDKManager Request Failed");
        }
    }

    private void initializeScanner() throws ScannerException
    {
        // The guard keeps repeated onOpened and onResume calls from adding listeners twice to the
        // same scanner.
        if (scanner == null)
        {
            barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
            scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
            scanner.addDataListener(this);
            scanner.addStatusListener(this);
            // With a HARD trigger, a pending read() completes only after the physical trigger is
            // pressed.
            scanner.triggerType = Scanner.TriggerType.HARD;

            // Enable the scanner.
            scanner.enable();

        }
    }

    public void saveUserSetting(String key, String value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try
        {
            SharedPreferences.Editor editor = prefs.edit();
            // The USER_ prefix keeps keys chosen by the page apart from other entries in the same
            // default preferences, e.g. key "zone" is stored as "USER_zone".
            editor.putString("USER_" + key, value);
            editor.commit();
        }
        catch (Exception e)
        {
            Log.e("MainActivity", String.format("Can not save user setting \"%s\" = \"%s\"", key, value), e);
        }
    }

    public String getUserSetting(String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String value = "";
        try
        {
            // A missing key gives "", and an exception such as a non-string value stored under
            // that name is logged and also gives "".
            value = prefs.getString("USER_" + key, "");
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Can not read user setting", e);
        }
        return value;
    }

    public void textToSpeech(String text)
    {
        try
        {
            // The id comes from the activity's hashCode, so it is the same for every call;
            // QUEUE_FLUSH drops anything still being spoken or queued, so only the latest text is
            // heard.
            String utteranceId=this.hashCode() + "";
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        }
        catch (Exception e)
        {
            Log.e("MainActivity", String.format("Can't text to speech \"%s\"", text), e);
        }
    }

    @SuppressLint("PrivateApi")
    public String GetHostname()
    {
        String hostname = "unknown";
        try
        {
            // Reads the system property net.hostname through a hidden Build method by reflection.
            // Any failure, including a null result making toString throw, leaves "unknown".
            Method getString = Build.class.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            hostname = getString.invoke(null, "net.hostname").toString();
        }
        catch (Exception ignore) { }
        return hostname;
    }

    public void BarcodeHandled(String barcode)
    {
        Log.d("queue", "Handled:" + barcode);
        // Since onPostExecute never adds a code already present, at most one copy exists and
        // remove takes it out.
        if (BarcodeQueue.contains(barcode)) {
            BarcodeQueue.remove(barcode);
        }
    }

    public boolean ExecuteBarcodeQueue()
    {
        Log.d("queue", "Is Empty:" + String.valueOf(BarcodeQueue.isEmpty()));
        // The head is not removed: the oldest pending code is sent to the page again through
        // AsyncScannerData and stays queued until BarcodeHandled. Returns true only when something
        // was sent.
        if (!BarcodeQueue.isEmpty())
        {
            Log.d("queue", "Returned:" + BarcodeQueue.get(0));
            new AsyncScannerData().execute(BarcodeQueue.get(0));
            return true;
        }
        else
        {
            return false;
        }
    }

    public void ClearBarcodeQueue()
    {
        Log.d("queue", "cleared");
        BarcodeQueue.clear();
    }

    public void ShowKeyboard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling it while the keyboard is shown
        // hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}
