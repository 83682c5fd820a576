package com.renmetor.flux.listener;

/**
 * Sending the photo and asking for a rating are two separate callbacks.
 */
public interface EnvoiPhotoListener
{
	void onPhotoSent();

	void showRatePrompt();
}
