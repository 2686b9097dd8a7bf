package org.rendarex.mavis.wmsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.symbol.emdk.barcode.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Starts the app in Robolectric, its host here, as the launcher does, prints what the WebView shows, then
// scans each barcode of -Dbarcodes (split on commas) with the scanner's trigger: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The MAIN/LAUNCHER intent that the launcher finds in the manifest
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Runs to resume, as a launch does. The scanner takes scans only after resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.appWebView));
        // Without a saved URL the app loads HTML data instead of a URL.
        System.out.println(webView.getLastLoadedUrl() != null ? webView.getLastLoadedUrl() : webView.getLastLoadData().data);
        for (String barcode : System.getProperty("barcodes", "").split(","))
        {
            // Skips empty items, including the one an unset -Dbarcodes gives.
            if (!barcode.isEmpty())
            {
                scan(barcode);
                System.out.println(webView.getLastLoadedUrl());
            }
        }
    }

    // Pulls the scanner's trigger, then waits for the app's background task and its result on the main thread
    static void scan(String barcode) throws InterruptedException
    {
        Scanner.pullTrigger(barcode);
        settle();
    }

    static void settle() throws InterruptedException
    {
        // SERIAL_EXECUTOR runs tasks one at a time, in order. Once this no-op counts down, every
        // task queued before it has finished, and idle() then runs what they posted to the main
        // thread.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
