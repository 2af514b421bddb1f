package oblanex.extraction;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AssetPackExtractionService extends IInterface {
    /**
     * Transaction code 2 in the stub dispatches here.
     */
    void extractOblaNex(Bundle bundle, ExtractionCallback extractionCallback) throws RemoteException;

    /**
     * Transaction code 3 in the stub dispatches here.
     */
    void getAssetPackStates(ExtractionCallback extractionCallback) throws RemoteException;
}
