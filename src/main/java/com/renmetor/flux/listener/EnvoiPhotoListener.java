package com.renmetor.flux.listener;

/**
 * Taking a photo and choosing one are two separate callbacks.
 */
public interface EnvoiPhotoListener
{
	void onTakePhoto();

	void onChoosePhoto();
}
