// Stand-in for the EMDK scanner settings (the hardware scanner is a device; not served here).
package com.symbol.emdk.barcode;

public class ScannerConfig
{
    public enum AudioStreamType
    {
        RINGER
    }

    public static class ScanParams
    {
        public AudioStreamType audioStreamType;
    }

    public ScanParams scanParams = new ScanParams();
}
