/*
 * Stand-in for the Custom Tabs callback interface (android.support.customtabs.ICustomTabsCallback). The
 * library that holds it also holds ICustomTabsService, which the app carries itself, so the two cannot be
 * taken together. Only what ICustomTabsService calls is here: the Stub, its asInterface and a proxy.
 */
package android.support.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the callback handed to ICustomTabsService with each session call. The
 * service only passes it through as a binder.
 */
public interface ICustomTabsCallback extends IInterface {
    /**
     * Stub: subclasses are the callback objects; asInterface turns a received binder back into one.
     */
    abstract class Stub extends Binder implements ICustomTabsCallback {
        public Stub() {
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        /**
         * Returns null for a null binder, the local object when it is in this process, and
         * otherwise a proxy that holds the remote binder.
         */
        public static ICustomTabsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("android.support.customtabs.ICustomTabsCallback");
            if (local == null || !(local instanceof ICustomTabsCallback)) {
                return new Proxy(binder);
            }
            return (ICustomTabsCallback) local;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unlike the library's proxy, which sends each callback method to the remote binder, this
         * one declares none and only holds and returns the binder.
         */
        private static class Proxy implements ICustomTabsCallback {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
