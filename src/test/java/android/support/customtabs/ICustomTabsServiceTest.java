/*
 * Checks the ICustomTabsService binder stub and its proxy round trip. Service records each call's
 * arguments in `got`, replacing the previous call's, and answers from them: a boolean is true when
 * the call had an even number of arguments. The test wraps Service in a plain Binder, so
 * asInterface hands back a proxy that marshals each call into a Parcel, and the Binder passes it
 * to the stub's transact to be unmarshalled. Each call is then checked for its return value and
 * for the arguments, nulls included, that reached Service.
 */
package android.support.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every call through the proxy reaches the stub's implementation with its arguments intact and returns its result. */
@RunWith(RobolectricTestRunner.class)
public class ICustomTabsServiceTest {

    /** Records what each call received; answers from it. */
    static class Service extends ICustomTabsService.Stub {
        /**
         * Holds only the latest call's arguments, so checks must follow the call they inspect.
         */
        final List<Object> got = new ArrayList<>();

        private boolean record(Object... args) {
            got.clear();
            got.addAll(Arrays.asList(args));
            // An even count gives true: warmup's one argument gives false, mayLaunchUrl's four
            // give true.
            return args.length % 2 == 0;
        }

        @Override
        public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri uri, Bundle bundle, List<Bundle> list) {
            return record(callback, uri, bundle, list);
        }

        @Override
        public boolean newSession(ICustomTabsCallback callback) {
            return record(callback);
        }

        @Override
        public int postMessage(ICustomTabsCallback callback, String text, Bundle bundle) {
            record(callback, text, bundle);
            // The length of the text is returned, so "hello" comes back as 5 through the proxy.
            return text.length();
        }

        @Override
        public boolean validateRelationship(ICustomTabsCallback callback, int value, Uri uri, Bundle bundle) {
            return record(callback, value, uri, bundle);
        }

        @Override
        public Bundle extraCommand(String text, Bundle bundle) {
            record(text, bundle);
            Bundle result = new Bundle();
            // Echoes the text joined to the bundle's "k" value: "x" with k = "v" gives "xv".
            result.putString("echo", text + bundle.getString("k"));
            return result;
        }

        @Override
        public boolean updateVisuals(ICustomTabsCallback callback, Bundle bundle) {
            return record(callback, bundle);
        }

        @Override
        public boolean requestPostMessageChannel(ICustomTabsCallback callback, Uri uri) {
            return record(callback, uri);
        }

        @Override
        public boolean warmup(long value) {
            return record(value);
        }
    }

    static class Callback extends ICustomTabsCallback.Stub {
    }

    @Test
    public void proxyCallsReachTheStubIntact() throws RemoteException {
        final Service service = new Service();
        // a binder of another process: it carries the parcels to the service, which asInterface cannot reach locally
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the raw parcels to the stub's transact, which reads them and calls the
                // Service method.
                return service.transact(code, data, reply, flags);
            }
        };
        // The plain Binder holds no local interface, so asInterface wraps it in a proxy; given the
        // stub itself, asInterface returns the same object.
        ICustomTabsService proxy = ICustomTabsService.Stub.asInterface(remote);
        assertNotSame(service, proxy);
        assertSame(service, ICustomTabsService.Stub.asInterface(service));

        Callback callback = new Callback();
        Uri uri = Uri.parse("https://example.org/page?q=1");
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");

        // One argument gives false, and the long arrives unchanged.
        assertFalse(proxy.warmup(1234567890123L));                                  // 2
        assertEquals(Arrays.<Object>asList(1234567890123L), service.got);
        assertFalse(proxy.newSession(callback));                                        // 3
        assertSame(callback, service.got.get(0));
        assertTrue(proxy.mayLaunchUrl(callback, uri, bundle, Arrays.asList(bundle)));     // 4
        assertEquals(uri, service.got.get(1));
        assertEquals("v", ((Bundle) service.got.get(2)).getString("k"));
        // The list of bundles is read back from `got` with an unchecked cast.
        assertEquals("v", ((List<Bundle>) service.got.get(3)).get(0).getString("k"));
        assertEquals("xv", proxy.extraCommand("x", bundle).getString("echo"));            // 5
        assertEquals("x", service.got.get(0));
        // A null callback arrives as null, and two arguments give true.
        assertTrue(proxy.updateVisuals(null, bundle));                                     // 6
        assertNull(service.got.get(0));
        // A null Uri also crosses as null.
        assertTrue(proxy.requestPostMessageChannel(callback, null));                                   // 7
        assertSame(callback, service.got.get(0));
        assertNull(service.got.get(1));
        assertEquals(5, proxy.postMessage(callback, "hello", null));                     // 8
        assertEquals(Arrays.<Object>asList(callback, "hello", null), service.got);
        // Four arguments give true; the int 42 is boxed into `got` and compares equal to 42.
        assertTrue(proxy.validateRelationship(callback, 42, uri, bundle));                         // 9
        assertEquals(42, service.got.get(1));
        assertEquals(uri, service.got.get(2));
        assertEquals("v", ((Bundle) service.got.get(3)).getString("k"));
    }
}
