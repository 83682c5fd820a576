/*
 * Callbacks for a view entering and leaving full-screen mode.
 */
package com.renmetor.flux.listener;

public interface FullScreenListener
{
	void onFullScreenExit();

	void onFullScreenEnter();
}
