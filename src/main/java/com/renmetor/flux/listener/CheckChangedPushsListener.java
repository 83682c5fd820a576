/*
 * A single callback, fired when the set of pushes has changed.
 */
package com.renmetor.flux.listener;

public interface CheckChangedPushsListener
{
	void onPushesChanged();
}
