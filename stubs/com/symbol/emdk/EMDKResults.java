// Stand-in for the EMDK service of the hardware barcode scanner (a device; not served here).
package com.symbol.emdk;

public class EMDKResults
{
    public enum STATUS_CODE
    {
        SUCCESS
    }

    public STATUS_CODE statusCode;

    EMDKResults(STATUS_CODE statusCode)
    {
        this.statusCode = statusCode;
    }
}
