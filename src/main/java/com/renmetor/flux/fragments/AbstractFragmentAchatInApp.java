/*
 * Base fragment that owns one AchatInAppUtils for its lifetime, built in onCreate with this
 * fragment as the purchase listener and disposed in onDestroy. Its purchase callbacks do nothing,
 * so subclasses can override them and still call super.
 */
package com.renmetor.flux.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.renmetor.flux.listener.AchatInAppListener;
import com.renmetor.flux.utils.AchatInAppUtils;

public abstract class AbstractFragmentAchatInApp extends AbstractFragmentCFFlux
        implements AchatInAppListener
{
    //--------------Attributes--------------//
    private AchatInAppUtils achatInAppUtils;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The helper needs the activity, so it is created here rather than at construction.
        achatInAppUtils = new AchatInAppUtils(getActivity(), this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (achatInAppUtils != null)
        {
            achatInAppUtils.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 10000 && achatInAppUtils != null)
        {

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPurchaseFailed()
    {

    }

    @Override
    public void onPurchaseCompleted(final String sku)
    {
        if (achatInAppUtils != null)
        {

        }
    }
}
