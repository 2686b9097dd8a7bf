// Stand-in for the EMDK scanner error (the hardware scanner is a device; not served here).
package com.symbol.emdk.barcode;

public class ScannerException extends Exception
{
}
