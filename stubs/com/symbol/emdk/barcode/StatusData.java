// Stand-in for the EMDK scanner status (the hardware scanner is a device; not served here).
package com.symbol.emdk.barcode;

public class StatusData
{
    public enum ScannerStates
    {
        IDLE
    }

    private final ScannerStates state;

    StatusData(ScannerStates state)
    {
        this.state = state;
    }

    public ScannerStates getState()
    {
        return state;
    }
}
