/*
 * Binder interface that reports extraction to a remote side: completion, error and state updates
 * each carry Bundles, and every call may throw RemoteException.
 */
package oblanex.extraction;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ExtractionCallback extends IInterface {
    void onCompleted(Bundle bundle) throws RemoteException;

    void onError(Bundle bundle) throws RemoteException;

    void onStatesUpdated(Bundle bundle, Bundle bundle2) throws RemoteException;
}
