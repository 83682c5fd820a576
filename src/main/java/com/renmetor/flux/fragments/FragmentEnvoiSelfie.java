/*
 * Variant of the photo and video form for selfies. One tappable photo area replaces the four
 * capture buttons, and tapping it opens DialogEnvoiPhoto, which calls back onTakePhoto or
 * onChoosePhoto to launch the camera or the image picker. Results, decoding, validation and
 * sending go through the inherited code. The overrides change the preview toggle, the upload type
 * and what follows a send, which here closes the activity.
 */
package com.renmetor.flux.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renmetor.flux.dialog.DialogEnvoiPhoto;
import com.renmetor.flux.listener.EnvoiPhotoListener;
import com.renmetor.flux.utils.ActivityPhotoVideoUtils;
import com.renmetor.sportsauvergne.R;

public class FragmentEnvoiSelfie extends FragmentEnvoiPhotoVideo implements EnvoiPhotoListener {

	private RelativeLayout selfieLayout;
	private DialogEnvoiPhoto photoDialog;

	/**
	 * Uses the same argument key as the parent's newInstance, so the inherited onCreate reads the
	 * uri.
	 */
	public static FragmentEnvoiSelfie newSelfieInstance(final Uri uri) {
		final FragmentEnvoiSelfie fragmentEnvoiSelfie = new FragmentEnvoiSelfie();

		if (uri != null) {
			final Bundle args = new Bundle();
			args.putParcelable("uri_image_video", uri);
			fragmentEnvoiSelfie.setArguments(args);
		}

		return fragmentEnvoiSelfie;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The parent's capture button fields are never assigned in this layout, so showBitmap is
		// overridden to touch only the preview and the send button.
		final View rootView = inflater.inflate(R.layout.fragment_envoi_selfie, container, false);

		previewImage = (ImageView) rootView.findViewById(R.id.fragment_envoi_selfie_imageview_preview);

		sendButton = (Button) rootView.findViewById(R.id.fragment_envoi_selfie_button_envoyer);

		nomInput = (EditText) rootView.findViewById(R.id.fragment_envoi_selfie_edittext_nom);
		prenomInput = (EditText) rootView.findViewById(R.id.fragment_envoi_selfie_edittext_prenom);
		emailInput = (AutoCompleteTextView) rootView.findViewById(R.id.fragment_envoi_selfie_edittext_email);
		lieuInput = (EditText) rootView.findViewById(R.id.fragment_envoi_selfie_edittext_lieu);
		descriptionInput = (EditText) rootView.findViewById(R.id.fragment_envoi_selfie_edittext_description);

		selfieLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_envoi_selfie_relativelayout_photo);

		selfieLayout.setOnClickListener(this);

		sendButton.setOnClickListener(this);

		return rootView;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// dismiss is called only once the dialog fragment has created its dialog.
		if (photoDialog != null && photoDialog.getDialog() != null) {
			photoDialog.dismiss();
		}
	}

	@Override
	public void onClick(final View v) {
		// Every other tap, including on the send button, goes to the parent handler.
		if (v == selfieLayout) {
			showPhotoDialog();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Affiche le dialogue de choix de la photo
	 */
	private void showPhotoDialog() {
		// A new dialog is created on each tap and added by tag. The field keeps the latest one so
		// that onPause can dismiss it.
		photoDialog = DialogEnvoiPhoto.newInstance(this);
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(photoDialog, "dialog_envoi_photo");
		ft.commit();
	}

	@Override
	protected void showBitmap(final Bitmap bitmap) {
		this.bitmap = bitmap;

		// Si le bitmap est different de null on l'affiche
		if (bitmap != null) {
			previewImage.setImageBitmap(bitmap);
			previewImage.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			previewImage.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.renmetor.flux.fragments.FragmentEnvoiPhotoVideo#clearForm()
	 */
	@Override
	protected void clearForm() {
		if (isCreated()) {
			super.clearForm();
			// After the parent saves name and first name, the hosting activity is finished, so a
			// send closes the selfie screen.
			getActivity().finish();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.renmetor.flux.fragments.FragmentEnvoiPhotoVideo#getUploadType()
	 */
	@Override
	protected String getUploadType() {
		// A photo is sent as selfie, and isPhoto false still sends video.
		return isPhoto ? "selfie" : "video";
	}

	@Override
	public void onTakePhoto() {
		// Callbacks from DialogEnvoiPhoto; their results come back through the inherited
		// onActivityResult.
		ActivityPhotoVideoUtils.dispatchTakePictureIntent(getActivity(), this);
	}

	@Override
	public void onChoosePhoto() {
		ActivityPhotoVideoUtils.dispatchPickImageIntent(this);
	}
}
