/*
 * Server-side binder base. attachInterface registers this object under the descriptor, so a local
 * queryLocalInterface returns it directly. Every app-defined call has its token checked before the
 * parcel is passed to onTransact(int, Parcel), which subclasses override.
 */
package oblanex.extraction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class StubBase extends Binder implements IInterface {
    public StubBase(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // System codes (ping, dump, interface query) go to Binder; any other call must carry this
    // interface's token, or enforceInterface throws SecurityException.
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        // The reply parcel is not passed on, so handlers cannot write replies.
        return onTransact(code, data);
    }

    public boolean onTransact(int code, Parcel parcel) throws RemoteException {
        // False reports the code as unhandled.
        return false;
    }
}
