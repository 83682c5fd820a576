/*
 * Form for posting a comment on an article, with name, e-mail and content fields and a send button
 * that stays enabled only while name and content are not blank. onAttach reads the saved e-mail
 * and pseudo before the views exist, and prefillFields puts them in after the activity is created,
 * along with suggestions from the account e-mails. On send, a non-blank e-mail is validated, the
 * comment posted through QueryFactory and tracked, name and e-mail stored back to preferences, and
 * the hosting activity closed.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.util.List;

/**
 * Écran d'ajout de commentaire à un article
 */
public class FragmentNouveauCommentaire extends AbstractFragmentCFFlux implements View.OnClickListener, TextWatcher {

    private EditText nameEdit;
    private AutoCompleteTextView mailEdit;
    private EditText contentEdit;
    private Button sendButton;
    /**
     * Read in onAttach and applied only by prefillFields, once the views exist.
     */
    private String savedMail, savedName;

    /**
     * The two argument keys are read back in onClick.
     */
    public static FragmentNouveauCommentaire newInstance(long article_uid, final String titreArticle) {

        FragmentNouveauCommentaire fragment = new FragmentNouveauCommentaire();
        Bundle args = new Bundle();
        args.putLong("uid_article_commentaire", article_uid);
        args.putString("titre_article", titreArticle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        savedMail = PreferencesUtils.getEmail(activity.getApplicationContext());
        savedName = PreferencesUtils.getPseudo(activity.getApplicationContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.nouveau_commentaire, container, false);

        nameEdit = (EditText) rootView.findViewById(R.id.edittext_nom_nouveau_commentaire);
        mailEdit = (AutoCompleteTextView) rootView.findViewById(R.id.edittext_mail_nouveau_commentaire);
        contentEdit = (EditText) rootView.findViewById(R.id.edittext_contenu_nouveau_commentaire);

        sendButton = (Button) rootView.findViewById(R.id.button_envoyer_nouveau_commentaire);
        // Starts disabled; onTextChanged is the only place that turns it on.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);

        // The same watcher is on all three fields, so any edit re-checks the button state.
        contentEdit.addTextChangedListener(this);
        mailEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefillFields();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // E-mail is not required; whitespace-only text counts as blank, so a name of "  " keeps
        // the button disabled.
        if (contentEdit.getText().toString().trim().length() > 0 && nameEdit.getText().toString().trim().length() > 0)
            sendButton.setEnabled(true);
        else
            sendButton.setEnabled(false);
    }


    @Override
    public void afterTextChanged(Editable s) {
    }


    @Override
    public void onClick(View v) {

        if (v == sendButton) {

            // An e-mail is optional, but a non-blank one must pass isValidEmail, or a snackbar is
            // shown and nothing is posted.
            if (mailEdit.getText().toString().trim().length() > 0 && !isValidEmail(mailEdit.getText().toString().trim())) {
                showSnackbar(getString(R.string.mail_incorrect));
                return;
            }

            final String email = mailEdit.getText().toString().trim();
            final String pseudo = nameEdit.getText().toString().trim();
            final String comment = contentEdit.getText().toString().trim();
            // Falls back to uid 0 if the argument is missing.
            final long articleUid = getArguments().getLong("uid_article_commentaire", 0);

            QueryFactory.getInstance().postComment(getActivity(), articleUid, pseudo, email, comment);
            if(getArguments() != null) {
                TagHelper.trackComment(getArguments().getString("titre_article"), comment);
            }

            // Values are stored as entered, so a blank e-mail replaces the saved one.
            PreferencesUtils.setEmail(email, getActivity().getApplicationContext());
            PreferencesUtils.setPseudo(pseudo, getActivity().getApplicationContext());
            // The hosting activity is closed right after the post call.
            getActivity().finish();
        }
    }


    private void prefillFields() {
        // Guards against running once the fragment has no activity.
        if (getActivity() == null) {
            return;
        }

        mailEdit.setText(savedMail);
        // Account e-mails become drop-down suggestions for the e-mail field.
        List<String> emailList = getAccountEmails();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, emailList);
        mailEdit.setAdapter(arrayAdapter);

        nameEdit.setText(savedName);
    }
}
