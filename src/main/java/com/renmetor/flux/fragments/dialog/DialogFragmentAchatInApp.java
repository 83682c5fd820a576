/*
 * Shows a dialog with no title that offers three purchase buttons, and passes the chosen product
 * id to the AchatInAppListener given to newInstance. The listener is kept only in a field set by
 * the factory, not in the arguments. Each click forwards a product id and then dismisses the
 * dialog.
 */
package com.renmetor.flux.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renmetor.flux.listener.AchatInAppListener;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;

public class DialogFragmentAchatInApp extends DialogFragment implements View.OnClickListener {
	
	private AchatInAppListener listener;
	private Button button24h;
	private Button buttonWeek;
	private Button buttonMonth;
	
	public static DialogFragmentAchatInApp newInstance(AchatInAppListener listener) {
		DialogFragmentAchatInApp fragment = new DialogFragmentAchatInApp();
		// The listener is a plain field rather than an argument, so a dialog rebuilt by the
		// framework has none and onClick only dismisses.
		fragment.listener = listener;
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_achat_in_app);
		
		button24h = (Button) dialog.findViewById(R.id.dialog_achat_in_app_button_24h);
		buttonWeek = (Button) dialog.findViewById(R.id.dialog_achat_in_app_button_week);
		buttonMonth = (Button) dialog.findViewById(R.id.dialog_achat_in_app_button_month);
		
		button24h.setOnClickListener(this);
		buttonWeek.setOnClickListener(this);
		buttonMonth.setOnClickListener(this);
		
		((TextView) dialog.findViewById(R.id.dialog_achat_in_app_textview)).setTypeface(TextViewFontsUtils.getOpenSansRegular(getActivity()));
		button24h.setTypeface(TextViewFontsUtils.getOpenSansRegular(getActivity()));
		buttonWeek.setTypeface(TextViewFontsUtils.getOpenSansRegular(getActivity()));
		buttonMonth.setTypeface(TextViewFontsUtils.getOpenSansRegular(getActivity()));
		
		return dialog;
	}
	
	@Override
	public void onClick(View view) {
		if(listener != null) {
			if(view == button24h) {
				listener.onPurchaseCompleted("renmetor.article.short");
			}
			else if(view == buttonWeek) {
				listener.onPurchaseCompleted("");
			}
			else if(view == buttonMonth) {
				listener.onPurchaseCompleted("");
			}
		}
		// The dialog is dismissed on every click, whether or not a listener is set.
		dismiss();
	}
}
