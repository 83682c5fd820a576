/*
 * Wraps a ProgressDialog that cannot be cancelled in a DialogFragment, so it keeps its message
 * when the framework rebuilds it. newInstance stores the message in the arguments, and
 * onCreateDialog reads it back each time the dialog is built.
 */
package com.renmetor.flux.fragments.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_message", message);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With cancelling off, neither the back button nor a touch outside closes the dialog, so
		// the caller must dismiss it.
		setCancelable(false);
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The message is read from the arguments rather than a field, so a dialog the framework
		// rebuilds still shows it.
		String message = getArguments().getString("key_message");

		ProgressDialog dialog = new ProgressDialog(getActivity(), 0);
		dialog.setMessage(message);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
