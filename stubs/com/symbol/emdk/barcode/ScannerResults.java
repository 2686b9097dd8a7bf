// Stand-in for the EMDK scan result codes (the hardware scanner is a device; not served here).
package com.symbol.emdk.barcode;

public enum ScannerResults
{
    SUCCESS
}
