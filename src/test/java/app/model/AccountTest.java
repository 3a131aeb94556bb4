/*
 * Builds Account objects straight from JSON strings and checks what the constructor keeps: plain
 * string fields, sub_status turned into a boolean, the nested lists of linked accounts and
 * devices, and what happens when a list is absent or a field has the wrong type. Each test stands
 * alone, with no server and no shared state.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The rules by which a login payload becomes an Account: the login and init jobs rest on them. */
public class AccountTest {

    @Test
    public void readsLoginPayloadWithListsAndOnlySubStatusOneSubscribes() throws Exception {
        Account account = new Account(new JSONObject("{\"uid\":\"1001\",\"password\":\"pw\",\"email\":\"a@b.c\","
                + "\"sub_status\":1,\"other_account\":[{\"uid\":\"1002\",\"email\":\"x@y.z\",\"password\":\"secret\"}],"
                + "\"device_manager\":[{\"device_id\":\"d1\",\"device_number\":\"n1\",\"device_name\":\"Phone\"}]}"));
        assertEquals("1001", account.getUid());
        assertEquals("pw", account.getPassword());
        assertTrue(account.getSubStatus());
        assertEquals("1002", account.getOtherAccounts().get(0).getUid());
        // The nested entry carries a password in its JSON, yet the getter gives an empty string,
        // so a linked account read this way does not keep its password.
        assertEquals("", account.getOtherAccounts().get(0).getPassword());
        assertEquals("Phone", account.getDeviceManagers().get(0).deviceName);

        // Only 1 reads as true; 2 is the other value checked and it gives false.
        assertFalse(new Account(new JSONObject("{\"sub_status\":2}")).getSubStatus());
    }

    @Test
    public void listsStayNullWhenMissingOrEmpty() throws Exception {
        Account missing = new Account(new JSONObject("{\"uid\":\"1\"}"));
        assertNull(missing.getOtherAccounts());
        assertNull(missing.getDeviceManagers());
        Account empty = new Account(new JSONObject("{\"other_account\":[],\"device_manager\":[]}"));
        // An empty array gives null just as a missing key does, so callers must check for null
        // rather than for an empty list.
        assertNull(empty.getOtherAccounts());
        assertNull(empty.getDeviceManagers());
    }

    @Test
    public void malformedFieldKeepsLaterFieldsAtDefaults() throws Exception {
        // sub_status holds a string where a number is expected; uid and email are still read,
        // while sub_status stays false and the device_manager list stays null even though it is
        // well formed.
        Account account = new Account(new JSONObject("{\"uid\":\"7\",\"sub_status\":\"yes\",\"email\":\"e@f.g\","
                + "\"device_manager\":[{\"device_id\":\"d\"}]}"));
        assertEquals("7", account.getUid());
        assertEquals("e@f.g", account.getEmail());
        assertFalse(account.getSubStatus());
        assertNull(account.getDeviceManagers());
    }
}
