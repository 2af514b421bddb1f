package oblanex.extraction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class StubBase extends Binder implements IInterface {
    public StubBase(String str) {
        attachInterface(this, str);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // System codes (ping, dump, interface query) go to Binder; any other call must carry this
    // interface's token, or enforceInterface throws SecurityException.
    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(i, parcel, parcel2, i2);
        }
        parcel.enforceInterface(getInterfaceDescriptor());
        return onTransact(i, parcel);
    }

    public boolean onTransact(int i, Parcel parcel) throws RemoteException {
        return false;
    }
}
