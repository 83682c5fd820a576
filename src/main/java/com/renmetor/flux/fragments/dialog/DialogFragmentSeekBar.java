/*
 * Lets the user pick the article text size with a seek bar and shows it live in a small WebView
 * preview. The size is saved only when the user validates. The stored preference is read when the
 * dialog is created, loadPreview replaces an unset value with a default, and applyTextSize runs on
 * each bar change. Validating writes the preference and posts EventTextSizeWebVIewChanged only if
 * the value differs from the one read at start. The dialog cannot be cancelled, so the validate
 * button is the only way to close it.
 */
package com.renmetor.flux.fragments.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;

import com.renmetor.flux.rest.events.EventTextSizeWebVIewChanged;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.sportsauvergne.R;

public class DialogFragmentSeekBar extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private WebView webView;
	private Button validateButton;
	private int textSize;
	/**
	 * Value read from preferences before any default replaces it. onClick compares against it to
	 * detect a change.
	 */
	private int initialSize;

	public static DialogFragmentSeekBar newInstance() {		
		return new DialogFragmentSeekBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_seekbar);

		seekBar = (SeekBar) dialog.findViewById(R.id.seekbar_textsize);
		validateButton = (Button) dialog.findViewById(R.id.button_valider);
		webView = (WebView) dialog.findViewById(R.id.textview_dialog);

		validateButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
		seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
		Drawable drawable = getResources().getDrawable(R.drawable.apptheme_scrubber_control_selector_holo_light);
		drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY );
		seekBar.setThumb(drawable);
		
		validateButton.setOnClickListener(this);
		textSize = PreferencesUtils.getTextViewWebSize(this.getActivity().getApplicationContext());
		// Captured before loadPreview replaces -1, so a stored -1 always counts as a change when
		// the user validates.
		initialSize = textSize;
		loadPreview();

		// Registered after loadPreview's setProgress, so setting the initial position does not
		// fire onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);

		return dialog;
	}

	@Override
	public void onClick(View view) {
		if (view == validateButton) {
			if (initialSize != textSize) {
				PreferencesUtils.setTextViewWebSize(this.getActivity().getApplicationContext(), textSize);
				EventsManager.post(new EventTextSizeWebVIewChanged());
			}
			dismiss();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int size, boolean fromUser) {
		// The bar position is the size itself: a step from 0 to 3 on older platforms, or a zoom
		// base from 0 to 200 otherwise.
		textSize = size;
		applyTextSize(webView);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		applyTextSize(webView);
	}

	private void loadPreview() {
		String data = "<html><body><center>" + getString(R.string.taille_texte) + "<center></body></html>";
		webView.loadData(data, "text/html", null);
		// Before Ice Cream Sandwich only the four coarse WebSettings.TextSize steps exist, so the
		// bar's maximum is 3 and -1 becomes step 1. Later versions use a range of 0 to 200, with
		// -1 becoming 100.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			seekBar.setMax(3);
			if(textSize == -1) {
				textSize = 1;
			}
		}
		else {
			if (textSize == -1) {
				textSize = 100;
			}
			seekBar.setMax(200);
			webView.getSettings().setTextZoom(textSize + 10);
		}
		
		applyTextSize(webView);
		seekBar.setProgress(textSize);
	}

	@SuppressWarnings("deprecation")
	private void applyTextSize(WebView webView) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Step 1 and any other value fall to NORMAL, so steps 0, 1, 2 and 3 map to SMALLER,
			// NORMAL, LARGER and LARGEST.
			switch (textSize) {
			case 0:
				webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
				break;
			case 2:
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				break;
			case 3:
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
				break;
			default:
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			}
		}
		else
			if (textSize != -1)
				webView.getSettings().setTextZoom(textSize + 10);
			else
				webView.getSettings().setTextZoom(100);
	}
}
