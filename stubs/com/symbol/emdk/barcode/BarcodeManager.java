// Stand-in for the EMDK barcode manager of the hardware scanner (a device; not served here).
package com.symbol.emdk.barcode;

public class BarcodeManager
{
    public enum DeviceIdentifier
    {
        DEFAULT
    }

    private Scanner scanner;

    public Scanner getDevice(DeviceIdentifier deviceIdentifier)
    {
        if (scanner == null)
        {
            scanner = new Scanner();
        }
        return scanner;
    }

    public void release()
    {
        if (scanner != null)
        {
            scanner.release();
            scanner = null;
        }
    }
}
