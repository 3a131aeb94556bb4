/*
 * Defines a Binder IPC contract for a custom-tabs service, with both ends of the call in one
 * place. A client wraps a service binder with Stub.asInterface. If the service lives in the same
 * process, the client gets the service object itself. Otherwise it gets a Proxy, which writes each
 * call's arguments into a Parcel and sends it through transact with a fixed code. On the service
 * side, Stub.onTransact reads the Parcel back in the same order, calls the abstract method and
 * writes the result. Any change to a code, an argument order or a null-flag layout must be made in
 * Proxy and onTransact together.
 */
package android.support.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ICustomTabsService extends IInterface {
    /**
     * Service-side base class: a concrete service extends it and implements the eight abstract
     * methods, and Binder delivers incoming calls to onTransact.
     */
    abstract class Stub extends Binder implements ICustomTabsService {
        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it when client and service share a process, so such calls skip
            // marshalling.
            attachInterface(this, "android.support.customtabs.ICustomTabsService");
        }

        /**
         * Returns null for a null binder, the local object when one is registered under the
         * descriptor, and a new Proxy in every other case.
         */
        public static ICustomTabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // A null local interface means the binder belongs to another process; the instanceof
            // check also sends a local object of some other type through Proxy rather than failing
            // the cast.
            if (local == null || !(local instanceof ICustomTabsService)) {
                return new Proxy(binder);
            }
            return (ICustomTabsService) local;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                // Codes run from 2 to 9: warmup=2, newSession=3, mayLaunchUrl=4, extraCommand=5,
                // updateVisuals=6, requestPostMessageChannel=7, postMessage=8,
                // validateRelationship=9. Unknown codes go to Binder's default handling.
                switch (code) {
                    case 2: {
                        // enforceInterface reads the token that Proxy wrote with
                        // writeInterfaceToken and throws SecurityException if it does not match,
                        // so a parcel meant for another interface is rejected before any argument
                        // is read.
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        boolean result = warmup(data.readLong());
                        // The no-exception header must come before the result, because Proxy calls
                        // readException first and only then reads the value.
                        reply.writeNoException();
                        // Booleans travel as ints; Proxy treats any nonzero value as true.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case 3: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        // The callback arrives as a raw binder and is wrapped through
                        // ICustomTabsCallback.Stub.asInterface before it reaches the service
                        // method.
                        boolean result = newSession(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case 4: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        // Java evaluates arguments left to right, so the reads happen in Proxy's
                        // write order: callback binder, Uri flag and Uri, Bundle flag and Bundle,
                        // then the typed Bundle list; reordering these arguments would misread the
                        // parcel.
                        boolean result = mayLaunchUrl(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null, data.createTypedArrayList(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case 5: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        // The string is read before the Bundle flag, matching extraCommand in
                        // Proxy.
                        Bundle result = extraCommand(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        // A leading 1 or 0 tells the proxy whether a Bundle follows.
                        if (result != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE marks this write as a method return
                            // value, not an argument.
                            result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 6: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        boolean result = updateVisuals(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case 7: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        boolean result = requestPostMessageChannel(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case 8: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        // Unlike the boolean methods, postMessage's int result is written
                        // unchanged, and Proxy returns it as is.
                        int result = postMessage(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 9: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        // The read order is callback binder, then the plain int, then the Uri flag
                        // and Uri, then the Bundle flag and Bundle, matching validateRelationship
                        // in Proxy.
                        boolean result = validateRelationship(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt(), data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // INTERFACE_TRANSACTION is the system query for a binder's interface name, so the
                // reply is just the descriptor string.
                reply.writeString("android.support.customtabs.ICustomTabsService");
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            // Stub is itself the Binder, so the service object is handed out directly as its own
            // binder.
            return this;
        }

        private static class Proxy implements ICustomTabsService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy on hands over the
                // original remote reference, not a new object.
                return this.remote;
            }

            @Override
            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException {
                // Both parcels come from Parcel's pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder, which the service side then wraps.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // writeTypedList writes the element count and then each Bundle; a null list is
                    // written as count -1, and createTypedArrayList turns that back into null.
                    data.writeTypedList(list);
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // filled in the reply.
                    this.remote.transact(4, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; after
                    // writeNoException it only consumes the header.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean warmup(long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The long goes out as one 64-bit value, read by readLong in case 2.
                    data.writeLong(value);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle extraCommand(String text, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeString(text);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    // This reads the 1 or 0 flag that case 5 writes: 0 gives null, and 1 means a
                    // Bundle follows in the reply.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateVisuals(ICustomTabsCallback callback, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean requestPostMessageChannel(ICustomTabsCallback callback, Uri uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int postMessage(ICustomTabsCallback callback, String text, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(text);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    // The int from case 8 is passed back untouched, so any status coding is left
                    // to the caller.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean validateRelationship(ICustomTabsCallback callback, int value, Uri uri, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The plain int goes between the callback binder and the Uri flag, which is
                    // the order that case 9 reads.
                    data.writeInt(value);
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The order of these declarations does not set the transaction codes; the codes are written
     * into Stub and Proxy as fixed numbers.
     */
    boolean mayLaunchUrl(ICustomTabsCallback callback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException;

    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    int postMessage(ICustomTabsCallback callback, String text, Bundle bundle) throws RemoteException;

    boolean validateRelationship(ICustomTabsCallback callback, int value, Uri uri, Bundle bundle) throws RemoteException;

    Bundle extraCommand(String text, Bundle bundle) throws RemoteException;

    boolean updateVisuals(ICustomTabsCallback callback, Bundle bundle) throws RemoteException;

    boolean requestPostMessageChannel(ICustomTabsCallback callback, Uri uri) throws RemoteException;

    boolean warmup(long value) throws RemoteException;
}
