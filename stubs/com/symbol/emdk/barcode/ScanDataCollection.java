// Stand-in for the EMDK scan data (the hardware scanner is a device; not served here).
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection
{
    public class ScanData
    {
        private final String data;

        ScanData(String data)
        {
            this.data = data;
        }

        public String getData()
        {
            return data;
        }
    }

    private final ArrayList<ScanData> scanData = new ArrayList<ScanData>();

    ScanDataCollection(String barcode)
    {
        scanData.add(new ScanData(barcode));
    }

    /**
     * Always SUCCESS here, whereas real scan data can carry failure results.
     */
    public ScannerResults getResult()
    {
        return ScannerResults.SUCCESS;
    }

    public ArrayList<ScanData> getScanData()
    {
        return scanData;
    }
}
