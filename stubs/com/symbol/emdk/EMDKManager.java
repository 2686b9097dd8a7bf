// Stand-in for the EMDK service of the hardware barcode scanner (a device; not served here):
// it opens at once and serves one barcode manager.
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager
{
    public enum FEATURE_TYPE
    {
        BARCODE
    }

    public interface EMDKListener
    {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    private BarcodeManager barcodeManager;

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener)
    {
        // onOpened runs before this returns, whereas the real EMDK calls it later, asynchronously.
        listener.onOpened(new EMDKManager());
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public Object getInstance(FEATURE_TYPE type)
    {
        if (barcodeManager == null)
        {
            barcodeManager = new BarcodeManager();
        }
        return barcodeManager;
    }

    public void release(FEATURE_TYPE type)
    {
        if (barcodeManager != null)
        {
            barcodeManager.release();
            barcodeManager = null;
        }
    }

    public void release()
    {
        release(FEATURE_TYPE.BARCODE);
    }
}
