package com.renmetor.flux.listener;

public interface ScrollViewListener
{
	/**
	 * Only the vertical scroll step is passed. The end of the scroll has its own callback.
	 */
	void onScrollChanged(int dy);

	void onScrollEnd();
}
