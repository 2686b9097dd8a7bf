// Stand-in for the EMDK hardware barcode scanner (a device; not served here). It reports IDLE when
// enabled and after each scan; pullTrigger(barcode) is the trigger, read only while enabled and armed.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class Scanner
{
    public enum TriggerType
    {
        HARD
    }

    public interface StatusListener
    {
        void onStatus(StatusData statusData);
    }

    public interface DataListener
    {
        void onData(ScanDataCollection scanDataCollection);
    }

    // The one hardware scanner: the Scanner object that is enabled now
    private static Scanner enabledScanner = null;

    public TriggerType triggerType;
    private final List<StatusListener> statusListeners = new ArrayList<StatusListener>();
    private final List<DataListener> dataListeners = new ArrayList<DataListener>();
    private ScannerConfig config = new ScannerConfig();
    private boolean readArmed = false;

    /**
     * EMDK's own Scanner has no such static method, since its scans come from the device's
     * trigger. Here a barcode reaches the data listeners only while this object is enabled and
     * armed by read(), and each trigger disarms it, so read() must be called again for every scan.
     */
    public static void pullTrigger(String barcode)
    {
        Scanner scanner = enabledScanner;
        if (scanner == null || !scanner.readArmed)
        {
            return;
        }
        scanner.readArmed = false;
        for (DataListener listener : new ArrayList<DataListener>(scanner.dataListeners))
        {
            listener.onData(new ScanDataCollection(barcode));
        }
        scanner.tellIdle();
    }

    public void addStatusListener(StatusListener listener)
    {
        statusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener)
    {
        statusListeners.remove(listener);
    }

    public void addDataListener(DataListener listener)
    {
        dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener)
    {
        dataListeners.remove(listener);
    }

    public void enable() throws ScannerException
    {
        enabledScanner = this;
        tellIdle();
    }

    public void disable() throws ScannerException
    {
        release();
    }

    void release()
    {
        if (enabledScanner == this)
        {
            enabledScanner = null;
        }
    }

    public void read() throws ScannerException
    {
        readArmed = true;
    }

    public ScannerConfig getConfig() throws ScannerException
    {
        return config;
    }

    public void setConfig(ScannerConfig config) throws ScannerException
    {
        this.config = config;
    }

    private void tellIdle()
    {
        for (StatusListener listener : new ArrayList<StatusListener>(statusListeners))
        {
            listener.onStatus(new StatusData(StatusData.ScannerStates.IDLE));
        }
    }
}
