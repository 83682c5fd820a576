/*
 * A callback that receives a view's new width and height.
 */
package com.renmetor.flux.listener;

public interface WebViewSizeChangedListener
{
    void onSizeChanged(int width, int height);
}
