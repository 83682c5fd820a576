/*
 * Shows a title-less dialog with two buttons, take a photo or choose one. It forwards the tapped
 * choice to the EnvoiPhotoListener given to newInstance, then closes itself.
 */
package com.renmetor.flux.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renmetor.flux.listener.EnvoiPhotoListener;
import com.renmetor.sportsauvergne.R;

public class DialogEnvoiPhoto extends DialogFragment implements View.OnClickListener
{

    //--------------Attributes--------------//
    private Button               prendrePhotoButton, choisirPhotoButton;
    private EnvoiPhotoListener listener;


    /**
     * Crée le dialogue avec le listener donné
     */
    public static DialogEnvoiPhoto newInstance(EnvoiPhotoListener listener)
    {
        DialogEnvoiPhoto dialog = new DialogEnvoiPhoto();
        // The listener lives only in this field, not in the fragment arguments. A dialog
        // re-created by the system after a configuration change therefore has a null listener, and
        // onClick then just dismisses.
        dialog.listener = listener;

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_envoi_selfie);

        // Both buttons are kept in fields because onClick tells them apart by reference.
        prendrePhotoButton = (Button) dialog.findViewById(R.id.dialog_envoi_selfie_button_prendre_photo);
        choisirPhotoButton = (Button) dialog.findViewById(R.id.dialog_envoi_selfie_button_choisir_photo);

        prendrePhotoButton.setOnClickListener(this);
        choisirPhotoButton.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            // The take-photo button calls onTakePhoto and the choose-photo button calls
            // onChoosePhoto.
            if (v == prendrePhotoButton)
            {
                listener.onTakePhoto();
            }
            else if (v == choisirPhotoButton)
            {
                listener.onChoosePhoto();
            }
        }
        // Dismissal happens on every click, whether or not a listener was called.
        dismiss();
    }

}
