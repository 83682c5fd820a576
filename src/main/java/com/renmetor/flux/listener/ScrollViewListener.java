package com.renmetor.flux.listener;

public interface ScrollViewListener
{
	/**
	 * Only the horizontal offset is passed. The end of the scroll has its own callback.
	 */
	void onScrollChanged(int scrollX);

	void onScrollEnd();
}
