/*
 * Checks the device list reached from the home drawer. The first test signs one account in on the
 * server's maximum of other devices, so logging in here leads through RemoveVipActivity to the
 * list. It then renames one device and disconnects another, checking each change both in the
 * list's rows and in the server's device records. The list is built with a controller and paused
 * while the rename or remove screen runs, then resumed and given 200 ms to refetch. The second
 * test drives DeviceAdapter directly to check that a reused row acts on the device it now shows.
 */
package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import account.ui.device.DeviceAdapter;
import app.AppConfig;
import app.model.DeviceInfo;
import bai.ui.home.HomeActivity;
import harness.AppHarness;
import stubserver.ApiStubServer;

/** The device list's jobs, started from the drawer's "service is limited" line against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends AccountJobsBase {
    /** Status 4 leads through RemoveVip and the "service is limited" line to the device list. */
    @Test
    public void overusedVipLeadsToDeviceListWhereDevicesAreRenamedAndRemoved() throws Exception {
        // Fills the account's device quota on other devices, so this device's login leads to
        // RemoveVipActivity rather than a plain success.
        String uid = server.addAccount("vippass1", "");
        server.setSubscribed(uid, true);
        for (int i = 1; i <= ApiStubServer.MAX_VIP_DEVICES; i++) {
            signInElsewhere("phone" + i, "Phone " + i, uid, "vippass1");
        }
        HomeActivity home = launchHome();
        // Clears the current account so the drawer header opens the login screen.
        AppConfig.currentAccount = null;
        LoginActivity login = fromHeader(home, LoginActivity.class);
        type(login, R.id.edit_account, uid);
        type(login, R.id.edit_password, "vippass1");
        tap(login, R.id.login_button_layout);
        RemoveVipActivity removeVip = AppHarness.open(RemoveVipActivity.class, started(RemoveVipActivity.class));
        tapText(removeVip, removeVip.getString(R.string.go));
        started(DeviceListActivity.class);

        openDrawer(home);
        assertEquals(home.getString(R.string.service_is_limited), text(home, R.id.vip_limit));
        home.findViewById(R.id.vip_limit).performClick();
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class,
                started(DeviceListActivity.class)).setup();
        // The 200 ms let the list's fetch return; four rows are expected for this account.
        AppHarness.run(200);
        assertEquals(4, rows(list.get()).getChildCount());

        // this device: no remove icon, and a tap starts nothing
        View own = row(list.get(), android.os.Build.MODEL);
        assertEquals(View.INVISIBLE, own.findViewById(R.id.device_switch).getVisibility());
        own.findViewById(R.id.device_switch).performClick();
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        // rename: another device's entry carries no device_number, so it shows the modify icon
        assertEquals(View.VISIBLE, row(list.get(), "Phone 2").findViewById(R.id.device_modify).getVisibility());
        row(list.get(), "Phone 2").findViewById(R.id.device_modify).performClick();
        // The list is paused while the rename screen runs; resuming it refetches, and the new name
        // shows both in a row and in the server's record of "phone2".
        list.pause();
        SelectDeviceActivity select = AppHarness.open(SelectDeviceActivity.class, started(SelectDeviceActivity.class));
        ((EditText) find(select.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Tablet");
        tapText(select, select.getString(R.string.confirm));
        waitFor(select::isFinishing);
        list.resume();
        AppHarness.run(200);
        assertNotNull(row(list.get(), "Tablet"));
        assertEquals("Tablet", deviceOf("phone2").getString("device_name"));

        // Counts /Api/index requests before the removal, so the wait below can see that a new
        // fetch has gone out after the disconnect.
        int fetches = received("/Api/index").length();
        row(list.get(), "Phone 1").findViewById(R.id.device_switch).performClick();
        list.pause();
        RemoveDeviceActivity remove = AppHarness.open(RemoveDeviceActivity.class, started(RemoveDeviceActivity.class));
        tapText(remove, remove.getString(R.string.disconnect_button));
        waitFor(() -> received("/Api/index").length() > fetches);
        assertTrue(remove.isFinishing());
        // The server's device_manager list no longer mentions the removed device, and the list
        // drops from four rows to three.
        assertFalse(server.account(uid).getJSONArray("device_manager").toString().contains("phone1"));
        list.resume();
        AppHarness.run(200);
        assertEquals(3, rows(list.get()).getChildCount());
        assertNull(row(list.get(), "Phone 1"));
    }

    /** A recycled device row acts on the device it now shows. */
    @Test
    public void recycledDeviceRowActsOnItsNewDevice() {
        // A plain activity is enough context for the adapter.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            DeviceInfo device = new DeviceInfo();
            device.deviceNumber = "";
            devices.add(device);
        }
        DeviceAdapter adapter = new DeviceAdapter(screen, devices);
        ListView parent = new ListView(screen);
        // The row made for position 0 is passed back as the recycled view for position 1, so both
        // buttons must now set AppConfig.deviceInfo to device 1, not to the device the row was
        // first made for.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        row.findViewById(R.id.device_modify).performClick();
        assertEquals(devices.get(1), AppConfig.deviceInfo);
        row.findViewById(R.id.device_switch).performClick();
        assertEquals(devices.get(1), AppConfig.deviceInfo);
    }

}
