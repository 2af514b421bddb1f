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
    public final boolean onTransact(int code, Parcel parcel) throws RemoteException {
        switch (code) {
            case 2:
                // Read order is fixed: the bundle first, then the callback binder.
                Bundle bundle = ParcelUtil.readParcelable(parcel, Bundle.CREATOR);
                IBinder callbackBinder = parcel.readStrongBinder();
                ExtractionCallback callback = null;
                // A null binder leaves the callback null, and it is passed on as null.
                if (callbackBinder != null) {
                    // An in-process caller gets its own callback object back, so no proxy is
                    // wrapped around it.
                    IInterface localInterface = callbackBinder.queryLocalInterface("com.google.android.play.core.oblanex.protocol.IAssetPackExtractionServiceCallback");
                    if (localInterface instanceof ExtractionCallback) {
                        callback = (ExtractionCallback) localInterface;
                    } else {
                        callback = new ExtractionCallbackProxy(callbackBinder);
                    }
                }
                extractOblaNex(bundle, callback);
                return true;
            case 3:
                // The bundle must still be read so the parcel reaches the binder that follows it.
                ParcelUtil.readParcelable(parcel, Bundle.CREATOR);
                IBinder statesCallbackBinder = parcel.readStrongBinder();
                ExtractionCallback statesCallback = null;
                if (statesCallbackBinder != null) {
                    IInterface statesLocalInterface = statesCallbackBinder.queryLocalInterface("com.google.android.play.core.oblanex.protocol.IAssetPackExtractionServiceCallback");
                    if (statesLocalInterface instanceof ExtractionCallback) {
                        statesCallback = (ExtractionCallback) statesLocalInterface;
                    } else {
                        statesCallback = new ExtractionCallbackProxy(statesCallbackBinder);
                    }
                }
                getAssetPackStates(statesCallback);
                return true;
            // Unknown codes return false so the base class can handle them.
            default:
                return false;
        }
    }
}
