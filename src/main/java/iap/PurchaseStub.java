package iap;

import com.android.billingclient.api.e_2;

public class PurchaseStub implements e_2 {
    @Override
    public int a() {
        throw null;
    }

    @Override
    public void b() {
        throw null;
    }
}
