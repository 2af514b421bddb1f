package oblanex.extraction;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AssetPackExtractionServiceStub extends StubBase implements AssetPackExtractionService {
    public AssetPackExtractionServiceStub() {
        // This descriptor must match the one the calling side writes, or incoming calls are not
        // recognised as this interface.
        super("com.google.android.play.core.oblanex.protocol.IAssetPackExtractionService");
    }

    // Both known codes carry a bundle followed by a callback binder; code 3 reads the bundle but does not use it.
    @Override
    public final boolean onTransact(int i, Parcel parcel) throws RemoteException {
        switch (i) {
            case 2:
                // Read order is fixed: the bundle first, then the callback binder.
                Bundle bundle = ParcelUtil.readParcelable(parcel, Bundle.CREATOR);
                IBinder strongBinder = parcel.readStrongBinder();
                ExtractionCallback asInterface = null;
                // A null binder leaves the callback null, and it is passed on as null.
                if (strongBinder != null) {
                    // An in-process caller gets its own callback object back, so no proxy is
                    // wrapped around it.
                    IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.play.core.oblanex.protocol.IAssetPackExtractionServiceCallback");
                    if (queryLocalInterface instanceof ExtractionCallback) {
                        asInterface = (ExtractionCallback) queryLocalInterface;
                    } else {
                        asInterface = new ExtractionCallbackProxy(strongBinder);
                    }
                }
                extractOblaNex(bundle, asInterface);
                return true;
            case 3:
                // The bundle must still be read so the parcel reaches the binder that follows it.
                Bundle bundle2 = ParcelUtil.readParcelable(parcel, Bundle.CREATOR);
                IBinder strongBinder2 = parcel.readStrongBinder();
                ExtractionCallback asInterface2 = null;
                if (strongBinder2 != null) {
                    IInterface queryLocalInterface2 = strongBinder2.queryLocalInterface("com.google.android.play.core.oblanex.protocol.IAssetPackExtractionServiceCallback");
                    if (queryLocalInterface2 instanceof ExtractionCallback) {
                        asInterface2 = (ExtractionCallback) queryLocalInterface2;
                    } else {
                        asInterface2 = new ExtractionCallbackProxy(strongBinder2);
                    }
                }
                getAssetPackStates(asInterface2);
                return true;
            // Unknown codes return false so the base class can handle them.
            default:
                return false;
        }
    }
}
