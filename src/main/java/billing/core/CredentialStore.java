/*
 * A lazily created singleton whose initialize asks BillingClient for the details of three fixed
 * product ids and hands whatever comes back to PurchaseManager. The query runs again on every
 * initialize call.
 */
package billing.core;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;

import iap.PurchaseManager;

/**
 * Billing-client setup: loads from the store the products PurchaseManager sells (month, week, year).
 */
public class CredentialStore {
    private static CredentialStore instance;

    private CredentialStore() {}

    public static CredentialStore getInstance() {
        if (instance == null) {
            instance = new CredentialStore();
        }
        return instance;
    }

    public void initialize(Activity activity) {
        PurchaseManager.getInstance().setSkuDetails(
                BillingClient.querySkuDetails(Arrays.asList("spvp0001", "spvp0004", "spvp0005")));
    }
}
