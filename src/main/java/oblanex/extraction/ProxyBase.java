/*
 * Client-side base for binder proxies. A subclass gets a parcel stamped with the interface
 * descriptor from obtainData, writes its arguments and hands the parcel to sendTransaction, which
 * sends it one-way and then recycles it. The parcel must not be touched after sending, and no
 * reply is ever read.
 */
package oblanex.extraction;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ProxyBase implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public ProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    // A new data parcel that starts with this interface's token.
    protected final Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    // Callbacks return nothing, so the call is one-way; the parcel is recycled either way.
    protected final void sendTransaction(int code, Parcel parcel) throws RemoteException {
        try {
            this.remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
