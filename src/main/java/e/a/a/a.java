package e.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the callback handed to ICustomTabsService with each session call. The
 * service only passes it through as a binder.
 */
public interface a extends IInterface {
    /**
     * Stub: subclasses are the callback objects; a1 turns a received binder back into one.
     */
    abstract class a_2 extends Binder implements a {
        public a_2() {
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        /**
         * Returns null for a null binder, the local object when it is in this process, and
         * otherwise a proxy that holds the remote binder.
         */
        public static a a1(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("android.support.customtabs.ICustomTabsCallback");
            if (local == null || !(local instanceof a)) {
                return new b(binder);
            }
            return (a) local;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class b implements a {
            private IBinder remote;

            b(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
