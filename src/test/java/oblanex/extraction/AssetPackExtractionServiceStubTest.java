/*
 * Exercises AssetPackExtractionServiceStub at the Binder level. send writes an interface token, a
 * presence flag and a Bundle, then a callback binder, into a Parcel, calls transact on the stub
 * and rethrows any exception carried in the reply. RecordingService notes which method each
 * transaction code reached and the callback it received. RecordingBinder acts as the remote end of
 * that callback, so calls on the proxy show which codes and bundles went over the wire.
 * LocalCallback is an in-process callback, used to see that the stub passes it through as is
 * rather than wrapping it.
 */
package oblanex.extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetPackExtractionServiceStubTest {
    /**
     * The descriptors the stub and the callback proxies write and check as interface tokens.
     */
    private static final String SERVICE = "com.google.android.play.core.oblanex.protocol.IAssetPackExtractionService";
    private static final String CALLBACK = "com.google.android.play.core.oblanex.protocol.IAssetPackExtractionServiceCallback";

    /**
     * Overrides only the two calls the stub dispatches to, each recording its name and the
     * callback it got.
     */
    private static class RecordingService extends AssetPackExtractionServiceStub {
        String method;
        Bundle bundle;
        ExtractionCallback callback;

        @Override
        public void extractOblaNex(Bundle bundle, ExtractionCallback extractionCallback) {
            method = "extract";
            this.bundle = bundle;
            callback = extractionCallback;
        }

        @Override
        public void getAssetPackStates(ExtractionCallback extractionCallback) {
            method = "states";
            callback = extractionCallback;
        }
    }

    // The remote end of a callback: keeps each code and the bundles that follow the token.
    private static class RecordingBinder extends Binder {
        final List<Integer> codes = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws SecurityException if the proxy wrote any other token.
            data.enforceInterface(CALLBACK);
            codes.add(code);
            // Each bundle is preceded by an int flag, 0 for null; reading until no data is left
            // collects every bundle of one call in order, so a two-bundle call adds two entries.
            while (data.dataAvail() > 0) {
                bundles.add(data.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(data));
            }
            // Returning true reports every code as handled.
            return true;
        }
    }

    // An exception thrown by the service comes back in the reply, as across processes.
    private static boolean send(IBinder service, int code, String token, Bundle bundle, IBinder callback) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(token);
        // 1 marks the bundle as present, the same flag RecordingBinder reads.
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        // A strong binder lets the stub receive either a proxy's target or, in the same process,
        // the callback object itself.
        data.writeStrongBinder(callback);
        try {
            boolean handled = service.transact(code, data, reply, 0);
            // Reads back an exception the stub wrote into the reply and rethrows it; an empty
            // reply is skipped.
            if (reply.dataSize() > 0) {
                reply.readException();
            }
            return handled;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private static Bundle bundle(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("pack", value);
        return bundle;
    }

    @Test
    public void extractCallReachesServiceAndCallbackProxySendsEachCode() throws Exception {
        RecordingService service = new RecordingService();
        RecordingBinder remote = new RecordingBinder();

        // Code 2 under the service token dispatches to extractOblaNex.
        assertTrue(send(service, 2, SERVICE, bundle("level1"), remote));

        assertEquals("extract", service.method);
        assertEquals("level1", service.bundle.getString("pack"));
        // The callback is a proxy around the remote binder, so asBinder returns the binder that
        // was sent.
        assertSame(remote, service.callback.asBinder());

        service.callback.onStatesUpdated(bundle("a"), null);
        service.callback.onCompleted(bundle("b"));
        service.callback.onError(bundle("c"));
        // onStatesUpdated, onCompleted and onError go out as codes 2, 3 and 4.
        assertEquals(List.of(2, 3, 4), remote.codes);
        // Four bundles from three calls: onStatesUpdated writes two, and its null second one is
        // read back as null.
        assertEquals(4, remote.bundles.size());
        assertEquals("a", remote.bundles.get(0).getString("pack"));
        assertNull(remote.bundles.get(1));
        assertEquals("b", remote.bundles.get(2).getString("pack"));
        assertEquals("c", remote.bundles.get(3).getString("pack"));
    }

    @Test
    public void statesCallPassesInProcessCallbackItself() throws Exception {
        RecordingService service = new RecordingService();
        LocalCallback local = new LocalCallback();

        // Code 3 dispatches to getAssetPackStates, which takes no bundle, so the one written is
        // not used.
        assertTrue(send(service, 3, SERVICE, bundle("ignored"), local));

        assertEquals("states", service.method);
        // The same instance arrives: the stub found the local callback rather than building a
        // proxy.
        assertSame(local, service.callback);
    }

    @Test
    public void wrongTokenAndUnknownCodeAreRefused() throws Exception {
        RecordingService service = new RecordingService();
        try {
            // A token mismatch surfaces as SecurityException before any service method runs.
            send(service, 2, CALLBACK, bundle("x"), new RecordingBinder());
            fail("a call under another interface's token must be refused");
        } catch (SecurityException expected) {
        }
        // An unknown code makes transact return false, and neither call reached a service method.
        assertFalse(send(service, 7, SERVICE, bundle("x"), new RecordingBinder()));
        assertNull(service.method);
    }

    private static class LocalCallback extends StubBase implements ExtractionCallback {
        LocalCallback() {
            // Registering under the callback descriptor is what lets the stub recognise this
            // object as local.
            super(CALLBACK);
        }

        @Override
        public void onCompleted(Bundle bundle) {
        }

        @Override
        public void onError(Bundle bundle) {
        }

        @Override
        public void onStatesUpdated(Bundle bundle, Bundle bundle2) {
        }
    }
}
