/*
 * Connects PurchaseManager to BillingClient's static calls. PurchaseManager sets product and reads
 * token directly through package access. A null product returns ITEM_NOT_OWNED without launching
 * anything.
 */
package iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.e_2;

/**
 * The billing handler, made when billing is set up: a() buys the product pay() put in product
 * and answers the billing response code (0 = OK), keeping the purchase's token; b() consumes it.
 */
public class PurchaseStub implements e_2 {
    SkuDetails product;
    String token;

    @Override
    public int a() {
        if (product == null) {
            return BillingClient.ITEM_NOT_OWNED;
        }
        int code = BillingClient.launchBillingFlow(product);
        // The token is fetched whatever code came back, so it can be set even when the flow
        // failed.
        token = BillingClient.purchaseToken(product.a());
        return code;
    }

    @Override
    public void b() {
        BillingClient.consume(product.a());
    }
}
