package oblanex.extraction;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ExtractionCallbackProxy extends ProxyBase implements ExtractionCallback {
    public ExtractionCallbackProxy(IBinder remote) {
        super(remote, "com.google.android.play.core.oblanex.protocol.IAssetPackExtractionServiceCallback");
    }

    @Override
    public final void onCompleted(Bundle bundle) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeParcelable(parcel, bundle);
        // Codes 2, 3 and 4 must match the receiving side's dispatch for each callback.
        sendTransaction(3, parcel);
    }

    @Override
    public final void onError(Bundle bundle) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeParcelable(parcel, bundle);
        sendTransaction(4, parcel);
    }

    @Override
    public final void onStatesUpdated(Bundle bundle, Bundle bundle2) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeParcelable(parcel, bundle);
        // Bundles are written in argument order, and the receiver must read them in that order.
        ParcelUtil.writeParcelable(parcel, bundle2);
        sendTransaction(2, parcel);
    }
}
