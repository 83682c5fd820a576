/*
 * Callbacks for the end of an in-app purchase: success with the product id, or failure.
 */
package com.renmetor.flux.listener;

public interface AchatInAppListener
{
	void onPurchaseCompleted(String productId);

	void onPurchaseFailed();
}
