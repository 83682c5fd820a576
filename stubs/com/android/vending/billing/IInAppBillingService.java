// Stand-in for Google Play's in-app billing AIDL interface (com.android.vending.billing), not on
// Maven Central. The app only holds a reference of this type and never binds or calls it, so no
// purchase can exist: every user stays unpaid.
package com.android.vending.billing;

import android.os.IInterface;

/**
 * No methods here, unlike the real interface with getPurchases and getBuyIntent.
 */
public interface IInAppBillingService extends IInterface {
}
