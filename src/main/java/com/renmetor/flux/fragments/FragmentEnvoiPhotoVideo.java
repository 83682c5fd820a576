/*
 * Lets the user pick or capture a photo or a video, shows a preview bitmap of it, and sends it
 * with name, email, place and description to ServiceUploadFile. A media uri arrives through the
 * fragment arguments, a saved instance state, or onActivityResult after a button launches a picker
 * or the camera. onCreate classifies the uri, a background AsyncTask decodes a preview, and
 * showBitmap switches between the preview with the send button and the four capture buttons. The
 * fields bitmap, mediaUri and isPhoto are shared by every step and kept across recreation. The
 * send reads them, starts the upload, then resets the screen and the form.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmetor.flux.model.FormulaireUpload;
import com.renmetor.flux.services.ServiceUploadFile;
import com.renmetor.flux.utils.ActivityPhotoVideoUtils;
import com.renmetor.flux.utils.BitmapsUtils;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FragmentEnvoiPhotoVideo extends AbstractFragmentCFFlux implements View.OnClickListener {

	private static final String TAG = FragmentEnvoiPhotoVideo.class.getSimpleName();

	protected AutoCompleteTextView emailInput;
	protected ImageView previewImage;
	/**
	 * True when the current media is an image. It picks the decoder in loadMedia, the upload type
	 * and the start message. It defaults to false, so a media of unknown kind is handled as a
	 * video.
	 */
	protected boolean isPhoto;

	private Button takePhotoButton;
	private Button choosePhotoButton;

	private Button takeVideoButton;
	private Button chooseVideoButton;

	protected Button sendButton;

	protected EditText nomInput;
	protected EditText prenomInput;
	protected EditText lieuInput;
	protected EditText descriptionInput;

	/**
	 * Preview of the current media; a non-null value goes with a visible send button. It is put
	 * whole into the saved state bundle.
	 */
	protected Bitmap bitmap;

	/**
	 * Uri of the media to upload, passed as is to ServiceUploadFile on send and stored under the
	 * same key in the arguments and the saved state.
	 */
	private Uri mediaUri;

	/**
	 * Arguments are set only for a non-null uri, so with a null uri onCreate finds no arguments
	 * and the form starts empty.
	 */
	public static FragmentEnvoiPhotoVideo newInstance(final Uri uri) {

		final FragmentEnvoiPhotoVideo fragment = new FragmentEnvoiPhotoVideo();

		if (uri != null) {
			final Bundle args = new Bundle();
			args.putParcelable("uri_image_video", uri);
			fragment.setArguments(args);
		}

		return fragment;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_envoi_photo_video, container, false);

		emailInput = (AutoCompleteTextView) rootView.findViewById(R.id.fragment_envoi_photo_video_edittext_email);

		previewImage = (ImageView) rootView.findViewById(R.id.fragment_envoi_photo_video_imageview_preview);

		choosePhotoButton = (Button) rootView.findViewById(R.id.fragment_envoi_photo_video_button_choisir_photo);
		takePhotoButton = (Button) rootView.findViewById(R.id.fragment_envoi_photo_video_button_prendre_photo);

		chooseVideoButton = (Button) rootView.findViewById(R.id.fragment_envoi_photo_video_button_choisir_video);
		takeVideoButton = (Button) rootView.findViewById(R.id.fragment_envoi_photo_video_button_prendre_video);

		sendButton = (Button) rootView.findViewById(R.id.fragment_envoi_photo_video_button_envoyer);

		nomInput = (EditText) rootView.findViewById(R.id.fragment_envoi_photo_video_edittext_nom);
		prenomInput = (EditText) rootView.findViewById(R.id.fragment_envoi_photo_video_edittext_prenom);
		lieuInput = (EditText) rootView.findViewById(R.id.fragment_envoi_photo_video_edittext_lieu);
		descriptionInput = (EditText) rootView.findViewById(R.id.fragment_envoi_photo_video_edittext_description);

		// The fragment itself handles every click, and onClick tells the buttons apart by
		// identity.
		choosePhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);

		chooseVideoButton.setOnClickListener(this);
		takeVideoButton.setOnClickListener(this);

		sendButton.setOnClickListener(this);

		return rootView;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pour tagger la page
		TagHelper.trackWitnessPage();

		// Si on a sauvegarde une instance
		if (savedInstanceState != null) {
			// On recupere le bitmap et l'uri
			bitmap = savedInstanceState.getParcelable("bitmap");
			// A restored state takes precedence over the arguments, so a media picked after
			// creation is not replaced by the launch uri on recreation.
			mediaUri = savedInstanceState.getParcelable("uri_image_video");
			isPhoto = savedInstanceState.getBoolean("is_photo");
		} else if (getArguments() != null && getArguments().getParcelable("uri_image_video") != null) {
			mediaUri = getArguments().getParcelable("uri_image_video");
			// At least three path segments are required before get(1) and get(2) below. A shorter
			// uri leaves isPhoto false and bitmap null, so onActivityCreated loads it as a video.
			if (mediaUri != null && mediaUri.getPathSegments() != null && mediaUri.getPathSegments().size() > 2) {
				// Dans le cas ou l'intent PICK n'insere pas la video dans bdd media
				// Le lien renvoye pointe sur google photo
				if ("com.google.android.apps.photos.contentprovider".equals(mediaUri.getAuthority()) && mediaUri.getPathSegments().get(2).startsWith("mediakey:/")) {
					// A Google Photos uri whose third segment starts with mediakey:/ is decoded at
					// full size right here from the provider stream. isPhoto stays false, but
					// since bitmap is set, onActivityCreated shows it without loading again.
					bitmap = readBitmapFromUri(context, mediaUri);
				} else {
					// Dans le cas ou l'intent PICK insere la video dans bdd media
					// Le lien renvoye pointe sur la bdd media
					if ("com.google.android.apps.photos.contentprovider".equals(mediaUri.getAuthority())) {
						// For other Google Photos uris, the decoded third path segment holds the
						// media store uri itself, which replaces mediaUri.
						String uriVideoString = mediaUri.getPathSegments().get(2);
						mediaUri = Uri.parse(uriVideoString);
					}
					// On determine si le media est une photo
					if (bitmap == null) {
						String mediaType = mediaUri.getPathSegments().get(1);
						if (!TextUtils.isEmpty(mediaType) && mediaType.compareTo("images") == 0) {
							isPhoto = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Lire le bitmap depuis son URI
	 * @param context
	 * @param uri
	 * @return le bitmap
	 */
	private Bitmap readBitmapFromUri(final Context context, final Uri uri) {
		// Returns null when the uri has no authority, the stream cannot be opened, or
		// BitmapFactory cannot decode it. Unlike the BitmapsUtils paths, nothing is scaled.
		Bitmap bitmap = null;

		if (uri.getAuthority() != null) {
			InputStream iIn = null;
			try {
				iIn = context.getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(iIn);
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} finally {
				// The stream is closed in every case, including after a failed decode.
				try {
					if (iIn != null) {
						iIn.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Si le bitmap est deja la
		if (bitmap != null) {
			// Runs after onCreate and onCreateView, so the views exist. A restored or pre-decoded
			// bitmap is shown directly; otherwise the uri is decoded again with the decoder chosen
			// by isPhoto.
			showBitmap(bitmap);
		} else if (mediaUri != null) {
			loadMedia(mediaUri);
		}

		// Name and first name are prefilled from the preferences that clearForm writes after each
		// send.
		final String nom = PreferencesUtils.getNom(getActivity().getApplicationContext());
		nomInput.setText(nom);

		final String prenom = PreferencesUtils.getPrenom(getActivity().getApplicationContext());
		prenomInput.setText(prenom);

		hideKeyboard();

		initEmailField();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the progress shown while a picked media is being decoded.
		dismissProgress();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Both checks are needed since the activity or the view may already be gone. The keyboard
		// is hidden from the view's window.
		if (getActivity() != null && getView() != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The previous preview is dropped before any branch runs, so a cancelled or unknown
		// request also leaves bitmap null.
		bitmap = null;

		switch (requestCode) {
		case 100:
		case 400:
			// Dans le cas d'une photo prise depuis l'appareil photo
			if (resultCode == Activity.RESULT_OK) {
				isPhoto = true;

				// On scan le fichier
				if (!TextUtils.isEmpty(ActivityPhotoVideoUtils.getCurrentPhotoUri())) {
					// When the camera wrote to the file whose uri ActivityPhotoVideoUtils kept,
					// that file is scanned and then decoded off the main thread. Otherwise the
					// camera's thumbnail extra is used.
					ActivityPhotoVideoUtils.scanFile(getActivity(), ActivityPhotoVideoUtils.getCurrentPhotoUri());

					mediaUri = Uri.parse(ActivityPhotoVideoUtils.getCurrentPhotoUri());

					showProgress(getString(R.string.recuperation_fichier_photo));

					// From Honeycomb on, AsyncTask runs tasks one at a time by default. The thread
					// pool executor lets this decode run alongside other tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new AsyncTaskGetBitmap().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaUri);
					} else {
						new AsyncTaskGetBitmap().execute(mediaUri);
					}
				} else if (data != null && data.getExtras() != null) {
					// The thumbnail's own uri, if the camera gives one, replaces the previous media.
					// Without one, the thumbnail is kept in a file of its own, which the send uploads.
					mediaUri = data.getData();
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					if (mediaUri == null && bm != null) {
						try {
							// The thumbnail is written as a JPEG at quality 100 into a new file in
							// the cache directory. If writing fails, bm becomes null, so no
							// preview or send button appears and mediaUri stays null.
							File file = File.createTempFile("JPEG_", ".jpg", getActivity().getCacheDir());
							FileOutputStream out = new FileOutputStream(file);
							bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							mediaUri = Uri.fromFile(file);
						} catch (IOException e) {
							bm = null;
						}
					}

					// Si differente de null on charge le bitmap
					if (bm != null) {
						showBitmap(bm);
					}
				}
			}
			break;
		case 200:
			// Dans le cas d'une photo choisit depuis le dossier
			if (resultCode == Activity.RESULT_OK) {
				isPhoto = true;
				mediaUri = data.getData();
				// The picked image is decoded in AsyncTaskGetBitmap, which dismisses this progress
				// and shows the preview.
				showProgress(getString(R.string.recuperation_fichier_photo));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new AsyncTaskGetBitmap().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaUri);
				} else {
					new AsyncTaskGetBitmap().execute(mediaUri);
				}
			}
			break;
		case 500:
			// Dans le cas d'une video choisie ou prise
		case 600:
			// Both video request codes share this branch. The preview is a thumbnail from
			// AsyncTaskGetBitmapVideo, and a result without data leaves bitmap null.
			if (resultCode == Activity.RESULT_OK) {
				isPhoto = false;
				if (data != null) {
					mediaUri = data.getData();
					showProgress(getString(R.string.recuperation_fichier_video));

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new AsyncTaskGetBitmapVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaUri);
					} else {
						new AsyncTaskGetBitmapVideo().execute(mediaUri);
					}
				}
			}
			break;
		default:
			// Other request codes go to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Pour charger le media
	 * @param uri
	 */
	private void loadMedia(final Uri uri) {
		// Called only from onActivityCreated, with isPhoto as set by onCreate or the restored
		// state. These tasks use the default executor.
		if (isPhoto) {
			new AsyncTaskGetBitmap().execute(uri);
		} else {
			new AsyncTaskGetBitmapVideo().execute(uri);
		}
	}

	/**
	 * Enregistrer les valeurs
	 * 
	 * @param outState
	 *            (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the three keys that onCreate reads back. The bitmap goes in as a parcelable, so
		// its pixels add to the saved state size.
		outState.putParcelable("bitmap", bitmap);
		outState.putParcelable("uri_image_video", mediaUri);

		outState.putBoolean("is_photo", isPhoto);
	}

	/**
	 * Remplit le champ email avec les comptes proposes et l'email enregistre
	 */
	private void initEmailField() {
		if (getActivity() != null) {
			// getAccountEmails supplies the dropdown suggestions, then the email saved at the last
			// send is set as the text.
			List<String> accounts = getAccountEmails();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dropdown_spinner_item, accounts);
			emailInput.setAdapter(adapter);

			String email = PreferencesUtils.getEmail(getActivity().getApplicationContext());
			emailInput.setText(email);
		}
	}

	/**
	 * Charger un bitmap
	 * 
	 * @param bitmap
	 */
	protected void showBitmap(final Bitmap bitmap) {
		// The field is updated even for null, so showBitmap(null) is how the screen goes back to
		// the capture buttons.
		this.bitmap = bitmap;

		// Si le bitmap est different de null on l'affiche
		if (bitmap != null) {
			previewImage.setImageBitmap(bitmap);
			previewImage.setVisibility(View.VISIBLE);

			// While a preview is shown, all four capture buttons are hidden. A new media can only
			// be chosen once the screen resets.
			chooseVideoButton.setVisibility(View.GONE);
			takeVideoButton.setVisibility(View.GONE);
			takePhotoButton.setVisibility(View.GONE);
			choosePhotoButton.setVisibility(View.GONE);

			sendButton.setVisibility(View.VISIBLE);
		} else {
			previewImage.setVisibility(View.GONE);

			chooseVideoButton.setVisibility(View.VISIBLE);
			takeVideoButton.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
			choosePhotoButton.setVisibility(View.VISIBLE);

			sendButton.setVisibility(View.GONE);
		}
	}

	/**
	 * @return true si le formulaire est valide, false sinon
	 */
	private boolean validateForm() {
		String errorMessage = null;
		boolean formIsViable = true;

		// Checks stop at the first error, so only one toast appears. First name, place and
		// description are optional.
		if (TextUtils.isEmpty(nomInput.getText())) {
			errorMessage = getString(R.string.erreur_nom_invalide);
			formIsViable = false;
		} else if (TextUtils.isEmpty(emailInput.getText()) || !isValidEmail(emailInput.getText().toString())) {
			errorMessage = getString(R.string.erreur_email_invalide);
			formIsViable = false;
		}

		if (errorMessage != null) {
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
		}

		return formIsViable;
	}

	/**
	 * Vide le formulaire
	 */
	protected void clearForm() {
		if (isCreated()) {
			// on met les vue des photo a null
			mediaUri = null;
			// Only mediaUri and bitmap are reset here. The text fields keep their contents.
			bitmap = null;

			// Name and first name are saved for the next form. The email was already saved in
			// onClick before the upload.
			PreferencesUtils.setNom(nomInput.getText().toString(), getActivity().getApplicationContext());
			PreferencesUtils.setPrenom(prenomInput.getText().toString(), getActivity().getApplicationContext());
		}
	}

	/**
	 * Builds a video thumbnail scaled to the preview dimension in the background, then shows it.
	 */
	private class AsyncTaskGetBitmapVideo extends AsyncTask<Uri, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(final Uri... uris) {
			return decodeThumbnail(uris);
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Bitmap result) {
			applyBitmap(result);
		}

		protected Bitmap decodeThumbnail(final Uri... uris) {
			Bitmap bitmap = null;

			if (getActivity() != null) {
				if (uris != null && uris.length > 0) {
					final int sizePreview = getActivity().getResources().getDimensionPixelSize(R.dimen.size_preview_photo_video);
					bitmap = BitmapsUtils.getVideoThumbnail(getActivity().getApplicationContext(), uris[0], sizePreview);
				}

				// Unlike AsyncTaskGetBitmap, this task dismisses the progress at the end of the
				// background work rather than in onPostExecute.
				dismissProgress();
			}

			return bitmap;
		}

		protected void applyBitmap(final Bitmap result) {
			// A null thumbnail brings back the capture buttons.
			showBitmap(result);
		}
	}

	/**
	 * Recuperer le bitmap
	 */
	private class AsyncTaskGetBitmap extends AsyncTask<Uri, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(final Uri... uris) {
			return decodeBitmap(uris);
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final Bitmap result) {
			applyBitmap(result);
		}

		protected Bitmap decodeBitmap(final Uri... uris) {
			Bitmap bitmap = null;

			if (getActivity() != null) {
				// Same Google Photos mediakey test as onCreate, with the size check done before
				// get(2). Such uris are read through the content resolver at full size.
				if ("com.google.android.apps.photos.contentprovider".equals(uris[0].getAuthority()) && uris[0].getPathSegments().size() > 2 && uris[0].getPathSegments().get(2).startsWith("mediakey:/")) {
					bitmap = readBitmapFromUri(getActivity().getApplicationContext(), uris[0]);
				} else {
					final int sizePreview = getActivity().getResources().getDimensionPixelSize(R.dimen.size_preview_photo_video);
					// From KitKat on, a file descriptor decode is used, and before that a plain
					// uri decode. Both are scaled to sizePreview.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						bitmap = BitmapsUtils.decodeFromDescriptorUri(getActivity().getApplicationContext(), uris[0], sizePreview);
					} else {
						bitmap = BitmapsUtils.decodeFromUri(getActivity().getApplicationContext(), uris[0], sizePreview);
					}
				}
			}

			return bitmap;
		}

		protected void applyBitmap(final Bitmap result) {
			dismissProgress();
			showBitmap(result);

		}
	}

	/**
	 * @return le type d'upload
	 */
	protected String getUploadType() {
		// FragmentEnvoiSelfie overrides this. The value becomes the uploadType of
		// FormulaireUpload.
		return isPhoto ? "photo" : "video";
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// The pick and take launches come back through onActivityResult.
		if (view == choosePhotoButton) {
			ActivityPhotoVideoUtils.dispatchPickImageIntent(this);
		} else if (view == takePhotoButton) {
			ActivityPhotoVideoUtils.dispatchTakePictureIntent(getActivity(), this);
		} else if (view == takeVideoButton) {
			ActivityPhotoVideoUtils.dispatchTakeVideoIntent(getActivity(), this);
		} else if (view == chooseVideoButton) {
			ActivityPhotoVideoUtils.dispatchPickVideoIntent(this);
		} else if (view == sendButton) {
			// For a valid form, the email is saved and the upload is handed to ServiceUploadFile
			// with mediaUri, and only then are the preview and media fields reset. Resetting first
			// would send a null uri.
			if (validateForm()) {

				TagHelper.trackWitnessSend(isPhoto);

				FormulaireUpload form = new FormulaireUpload();
				// getText may return null, so the value falls back to an empty string. Name and
				// email were just checked to be non-empty.
				form.prenom = prenomInput.getText() == null ? "" : prenomInput.getText().toString();
				form.description = descriptionInput.getText() == null ? "" : descriptionInput.getText().toString();
				form.email = emailInput.getText().toString();
				form.lieu = lieuInput == null ? "" : lieuInput.getText().toString();
				form.nom = nomInput.getText().toString();
				form.uploadType = getUploadType();

				PreferencesUtils.setEmail(form.email, getActivity());

				// affiche le message
				String startMsg = isPhoto ? getString(R.string.upload_start_photo) : getString(R.string.upload_start_video);
				Toast.makeText(getActivity(), startMsg, Toast.LENGTH_SHORT).show();

				// envoi les donnes du formulaire et l'uri de la photo au
				// service
				ServiceUploadFile.startUpload(getActivity(), mediaUri, form);

				// affiche un bitmap null
				showBitmap(null);

				// on nettoie le formulaire
				clearForm();
			}
		}
	}
}
