/*
 * Base fragment holding shared UI helpers and a two-stage rating popup. Lifecycle callbacks track
 * whether the fragment is created, keep the application context, and save and restore the popup
 * text and stage flag, so a recreated screen shows the same stage. schedulePopup shows popupLayout
 * after two seconds when preferences and timing allow. onClick then moves between the like stage
 * (yes and no), the rate stage (rate, later, never) and a comment stage, with firstYesPopup
 * deciding what yes and no do. Closing through hidePopup stores false with setShowPopupEval, while
 * later only hides the layout.
 */
package com.renmetor.flux.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.Toast;

import com.renmetor.flux.activities.AbstractActivityFlux;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.chromecast.ChromecastHolder;
import com.renmetor.flux.fragments.dialog.DialogFragmentAchatInApp;
import com.renmetor.flux.fragments.dialog.ProgressDialogFragment;
import com.renmetor.flux.listener.AchatInAppListener;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TimeUtils;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AbstractFragmentCFFlux extends Fragment implements View.OnClickListener{

	private static final String TAG = AbstractFragmentCFFlux.class.getSimpleName();
	/**
	 * True from onCreate until onDestroy; isCreated guards the helpers that need the activity or
	 * view.
	 */
	private boolean created;
	private DialogFragmentAchatInApp achatDialog;
	protected AchatInAppListener achatListener;
	protected FrameLayout dialogContainer;
	protected FrameLayout contentContainer;
	protected LinearLayout popupLayout;
	private ProgressDialogFragment progressDialog;
	protected TextSwitcher textSwitcher;
	protected Button noButton;
	protected Button yesButton;
	protected Button neverButton;
	protected Button laterButton;
	protected Button rateButton;
	private String popupText;
    /**
     * True in the first stage, where yes leads to the rate prompt and no to the comment prompt.
     * False afterwards, where yes sends feedback and no closes the popup.
     */
    private boolean firstYesPopup = true;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the application context rather than the activity, so this field does not hold the
        // activity after detach.
        this.context = context.getApplicationContext();
    }

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isChromecastEnabled()) {
			ChromecastHolder.getInstance(getActivity());
		}
        // Saved values take precedence over the arguments. With neither saved state nor arguments,
        // popupText stays null and schedulePopup then does nothing.
        if (savedInstanceState != null) {
            popupText = savedInstanceState.getString("textpopup");
            firstYesPopup = savedInstanceState.getBoolean("first_yes_popup");
		} else if (getArguments() != null) {
			popupText = getString(R.string.like_app, getString(ad.nugg.android.R.string.app_name));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		created = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // These keys match the ones read back in onActivityCreated.
        outState.putString("textpopup", popupText);
        outState.putBoolean("first_yes_popup", firstYesPopup);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (isChromecastEnabled()) {
			// The cast item may be absent from a given menu, so it is checked for null before the
			// route selector is set.
			MenuItem item = menu.findItem(R.id.menu_item_chromescast);
			if (item != null) {
				MediaRouteSelector routeSelector = ChromecastHolder.getInstance(getActivity()).getRouteSelector();
				MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
				mediaRouteActionProvider.setRouteSelector(routeSelector);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cast item is reported as handled without any further work; every other item goes to
		// the superclass.
		return item.getItemId() == R.id.menu_item_chromescast || super.onOptionsItemSelected(item);
	}

	/**
	 * Returns false here, so onActivityCreated and onCreateOptionsMenu skip all cast setup unless
	 * a subclass overrides this method.
	 */
	protected boolean isChromecastEnabled() {
		return false;
	}

	protected void showPopup(String id) {
		// Ads are shown only when the host is an AbstractActivityFlux, and they are placed in
		// dialogContainer, which this class never assigns.
		if (getActivity() != null && getActivity() instanceof AbstractActivityFlux) {
			((AbstractActivityFlux) getActivity()).getProxyAds().showAds(id, getActivity(), dialogContainer);
		}
	}

	protected void hideKeyboard() {
		// Runs only between onCreate and onDestroy; without a focused view there is no window
		// token, so nothing is hidden.
		if (isCreated()) {
			View focus = getActivity().getCurrentFocus();
			if (focus != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	protected boolean isCreated() {
		return created;
	}

	protected void showAchatDialog() {
		// Each call builds a new dialog with the current achatListener and adds it under the tag
		// dialog_achat_in_app.
		achatDialog = DialogFragmentAchatInApp.newInstance(achatListener);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(achatDialog, "dialog_achat_in_app");
		fragmentTransaction.commit();
	}

	protected List<String> getAccountEmails() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Needs an attached activity. Only account names that match the email pattern are kept, so
		// the result is an empty list when none match.
		Account[] accounts = AccountManager.get(getActivity().getApplicationContext()).getAccounts();
		List<String> emails = new ArrayList<String>();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				emails.add(account.name);
			}
		}
		return emails;
	}

	protected boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	protected void showNetworkError() {
		if (isCreated()) {
			Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showProgress(String message) {
		// Dismisses any earlier dialog first, so progressDialog only ever refers to the newest
		// one.
		dismissProgress();
		progressDialog = ProgressDialogFragment.newInstance(message);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(progressDialog, "dialog_progress");
		fragmentTransaction.commit();
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected void showSnackbar(String message) {
		// Null or empty messages and a destroyed fragment show nothing; getView must be non-null
		// when this runs.
		if (isCreated() && !TextUtils.isEmpty(message)) {
		    Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
		}
	}

    /**
     * Second stage: the rate, later and never buttons replace the yes and no buttons. Clearing
     * firstYesPopup makes any yes or no click send feedback or close the popup.
     */
    private void showRatePrompt() {
        popupText = getString(R.string.noter_app);
        textSwitcher.setText(popupText);
        rateButton.setVisibility(View.VISIBLE);
        laterButton.setVisibility(View.VISIBLE);
        neverButton.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
        firstYesPopup = false;
    }

    /**
     * Only the text changes. The yes and no buttons stay visible, and with firstYesPopup now false,
     * no closes the popup and yes opens the feedback email.
     */
    private void showCommentPrompt() {
        popupText = getString(R.string.commentaire_app);
        textSwitcher.setText(popupText);
        firstYesPopup = false;
    }

    protected void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        // The only recipient is the address held in the email_renmetor_evaluation string.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_renmetor_evaluation)});

        // Verify the intent will resolve to at least one activity
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
        // The popup closes permanently even when no email app resolves the intent.
        hidePopup();
    }

    /**
     * Permanent close: unlike hidePopupLayout, this also stores false through setShowPopupEval.
     * When popupLayout was never assigned, neither step happens.
     */
    private void hidePopup() {
        if (popupLayout != null) {
            PreferencesUtils.setShowPopupEval(getActivity().getApplicationContext(), false);
            popupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the buttons and flag to the like stage and records the date with TimeUtils. popupText
     * is updated, but the switcher only shows it the next time schedulePopup runs.
     */
    private void showLikePrompt() {
        firstYesPopup = true;
        rateButton.setVisibility(View.GONE);
        laterButton.setVisibility(View.GONE);
        neverButton.setVisibility(View.GONE);
        noButton.setVisibility(View.VISIBLE);
        yesButton.setVisibility(View.VISIBLE);
        popupText = getString(R.string.like_app, getString(ad.nugg.android.R.string.app_name));
        TimeUtils.saveLastPopupDate(getActivity().getApplicationContext());
    }

    /**
     * Hides the layout without touching the setShowPopupEval preference.
     */
    private void hidePopupLayout() {
        popupLayout.setVisibility(View.GONE);
    }

    protected void openStore() {
        // The store link is built from the application's own package name. The popup closes
        // permanently even when no store app resolves the intent.
        String appPackageName = CFApplication.getInstance().getPackageName();
        String url = "market://details?id=" + appPackageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
        	startActivity(intent);
        }
        hidePopup();
    }

    protected void schedulePopup() {
        // Posts nothing unless the views are assigned, the text is set, the preference is enabled
        // and TimeUtils reports that the delay has elapsed.
        if (popupLayout != null && textSwitcher != null && popupText != null && PreferencesUtils.isShowPopupEval(getActivity().getApplicationContext()) && TimeUtils.isPopupDelayElapsed(getActivity().getApplicationContext())) {
            popupLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may detach during the two-second delay, so the activity is
                    // checked before any resources are read.
                    if (getActivity() != null) {
                        textSwitcher.setText(popupText);
                        // A popupText equal to the rate prompt restores the rate-stage buttons and
                        // flag; any other text leaves the buttons as they are.
                        if (popupText.equals(getString(R.string.noter_app))) {
                            showRatePrompt();
                        }
                        popupLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        // Never closes the popup for good. Later returns to the first stage and only hides the
        // layout. Rate opens the store. In the first stage, no asks for a comment and yes asks for
        // a rating. In the later stage, no closes and yes sends feedback.
        if (v == neverButton) {
            hidePopup();
        } else if (v == laterButton) {
            showLikePrompt();
            hidePopupLayout();
        } else if (v == rateButton) {
            openStore();
        } else if (v == noButton) {
            if (firstYesPopup) {
                showCommentPrompt();
            } else {
                hidePopup();
            }
        } else if (v == yesButton) {
            if (firstYesPopup) {
		        showRatePrompt();
            } else {
                sendFeedbackEmail();
            }
        }
    }
}
