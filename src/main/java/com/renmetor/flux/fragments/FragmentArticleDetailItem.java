/*
 * Shows one article in a WebView inside a scroll view, then reveals related articles and recent
 * comments once the reader has scrolled far enough. Article data arrives either from the fragment
 * arguments, from a network query whose completion is reported through EventsManager, or from a
 * CursorLoader over the local content provider when offline. Network completion events restart the
 * matching loader, and onLoadFinished fills the views and destroys that loader. WebView size
 * changes drive checkContentLoaded, which swaps the progress view for the article. Scroll
 * callbacks then decide when to load related content and when to hide or show the floating action
 * menu.
 */
package com.renmetor.flux.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.flux.activities.ActivityListArticlesConnexes;
import com.renmetor.flux.activities.ActivityListeCommentaires;
import com.renmetor.flux.activities.ActivityNouveauCommentaire;
import com.renmetor.flux.activities.ActivityPhotosArticles;
import com.renmetor.flux.activities.ActivitySearch;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.fragments.dialog.DialogFragmentSeekBar;
import com.renmetor.flux.listener.AchatInAppListener;
import com.renmetor.flux.listener.ScrollViewListener;
import com.renmetor.flux.listener.WebViewSizeChangedListener;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventAchatInApp;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventTextSizeWebVIewChanged;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticle;
import com.renmetor.flux.rest.queries.QueryGetCommentaires;
import com.renmetor.flux.utils.AnimationUtils;
import com.renmetor.flux.utils.DateUtils;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.flux.utils.URLHelper;
import com.renmetor.flux.widget.HTML5WebView;
import com.renmetor.flux.widget.ScrollViewWebView;
import com.renmetor.sportsauvergne.R;
import com.squareup.picasso.Callback;

import io.github.yavski.fabspeeddial.CustomFabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentArticleDetailItem extends AbstractFragmentCFFlux implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, ScrollViewListener, EventsManager.EventSubscriberMainThread {

    private static final String TAG = FragmentArticleDetailItem.class.getSimpleName();

    /**
     * Builds the fragment with the article and section uids in its argument bundle. The purchase
     * listener is set directly on the new instance rather than in the bundle, so it lives only as
     * long as this object and is not part of the arguments the framework restores on recreation.
     */
    public static FragmentArticleDetailItem newInstance(Article article, AchatInAppListener listener, String uidsSections) {
        FragmentArticleDetailItem myFragment = new FragmentArticleDetailItem();

        Bundle args = new Bundle();
        args.putSerializable("arg_article", article);
        args.putString("uids_sections",uidsSections);
        myFragment.setArguments(args);
        myFragment.achatListener = listener;

        return myFragment;
    }

    protected LinearLayout webViewWrapper;
    protected RelativeLayout rootLayout;
    protected HTML5WebView webView;

    protected ScrollViewWebView scrollView;
    /**
     * Saved reading position as a fraction of the WebView content height, measured from the
     * WebView's top; read back from the saved state and applied by showArticle.
     */
    private float scrollProgress;
    /**
     * True between a state restore and the first showArticle call that sees a nonzero content
     * height; checkContentLoaded also uses it to let the reveal run again after a restore.
     */
    private boolean restorePending = false;

    protected TextView emptyView;
    protected TextView relatedHeaderView;

    protected LinearLayout webViewLayout;
    protected LinearLayout progressContainer;
    protected LinearLayout relatedArticlesLayout;
    protected LinearLayout relatedArticlesHeader;
    protected LinearLayout commentsLayout;
    protected TextView commentsCountView;
    protected RelativeLayout allCommentsLayout;
    protected LinearLayout commentsHeader;
    protected CustomFabSpeedDial fabSpeedDial;
    protected RelativeLayout relatedProgressLayout;

    protected LinearLayout articleLayout;
    private LinearLayout inAppPurchaseLayout;

    private DialogFragmentSeekBar mSeekBarDialog;
    private int mTextSize;

    protected TextView allCommentsTextView;
    private Button inAppButton;
    private TextView inAppTextView;

    /**
     * Uids of every related article in the last cursor, in cursor order; preview views carry their
     * index into this list as a tag.
     */
    protected List<Long> relatedArticleUids = new ArrayList<>();
    private Article article;
    private Intent shareIntent;

    /**
     * Set once a QueryGetArticle for this article has finished and saved across recreation;
     * together with an empty article body it makes checkContentLoaded show the empty view instead
     * of the article.
     */
    private boolean articleLoaded;
    /**
     * Read from the arguments with a default of true; when false the floating menu, related
     * articles and comments stay hidden.
     */
    private boolean showConnexeComments;
    /**
     * Set when loadRelatedContent starts so that later scroll ends stop calling
     * checkScrollThreshold.
     */
    private boolean relatedLoading;

    @Override
    public void onAttach(Context activity) {
        // Arguments are read here, before onCreateView, because onCreateView already branches on
        // showConnexeComments.
        super.onAttach(activity);
        readArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes for main-thread events for the whole create-to-destroy span; onDestroy
        // unsubscribes.
        EventsManager.subscribeMainThread(this);
        // The stored text size preference is read once here and again whenever an
        // EventTextSizeWebVIewChanged arrives.
        mTextSize = PreferencesUtils.getTextViewWebSize(getActivity().getApplicationContext());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_article_detail_item, container, false);

        rootLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_fragment_article_detail_item);
        webViewLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWebView);
        progressContainer = (LinearLayout) view.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        relatedArticlesLayout = (LinearLayout) view.findViewById(R.id.linear_layout_articles_similaires);
        relatedArticlesHeader = (LinearLayout) view.findViewById(R.id.linearlayout_header_articles_similaires);
        commentsLayout = (LinearLayout) view.findViewById(R.id.linear_layout_commentaires);
        commentsCountView = (TextView) view.findViewById(R.id.text_view_nb_commentaires);
        commentsHeader = (LinearLayout) view.findViewById(R.id.linearlayout_header_commentaires);
        allCommentsLayout = (RelativeLayout) view.findViewById(R.id.realtivelayout_tous_les_commentaires);

        allCommentsLayout.setOnClickListener(this);

        fabSpeedDial = (CustomFabSpeedDial) view.findViewById(R.id.fragment_detail_item_fab);

        // The menu listener needs the article and shareIntent at tap time, not at creation, so
        // both are checked for null when an item is chosen.
        if (showConnexeComments) {
            fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    if (menuItem.getItemId() ==  R.id.menu_share_add_comment) {
                        if (article != null) {
                            ActivityNouveauCommentaire.start(getActivity(), article.uid, article.titre);
                        }
                    } else if (menuItem.getItemId() == R.id.menu_share) {
                        if (article != null && shareIntent != null) {
                            TagHelper.trackShare(article.titre);
                            // resolveActivity guards startActivity: with no app able to take
                            // ACTION_SEND the user gets a toast instead of an exception.
                            if(shareIntent.resolveActivity(context.getPackageManager())!=null) {
                                startActivity(shareIntent);
                            }else {
                                Toast.makeText(getActivity().getApplicationContext(),R.string.generic_no_application_for_action,Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Items other than add-comment and share fall through to the adapter's
                        // default handling, whose return value is passed back.
                        return super.onMenuItemSelected(menuItem);
                    }
                    return true;
                }

            });
        } else {
            fabSpeedDial.setVisibility(View.GONE);
        }

        articleLayout = (LinearLayout) view.findViewById(R.id.linearlayout_detail_article);
        emptyView = (TextView) view.findViewById(R.id.textview_empty);

        relatedHeaderView = (TextView) view.findViewById(R.id.textview_header_connexes);
        allCommentsTextView = (TextView) view.findViewById(R.id.textview_tous_les_commentaires);

        scrollView = (ScrollViewWebView) view.findViewById(R.id.scrollview_detail_article);
        inAppPurchaseLayout = (LinearLayout) view.findViewById(R.id.fragment_article_detail_linearlayout_achat_inapp);
        inAppButton = (Button) view.findViewById(R.id.fragment_article_detail_button_achat_in_app);
        inAppTextView = (TextView) view.findViewById(R.id.fragment_article_detail_textview_achat_in_app);
        inAppButton.setTypeface(TextViewFontsUtils.getOpenSansRegular(getActivity()));
        inAppTextView.setTypeface(TextViewFontsUtils.getOpenSansRegular(getActivity()));
        relatedProgressLayout = (RelativeLayout) view.findViewById(R.id.fragment_article_detail_item_relativelayout_progress_connexes_commentaires);

        // The fragment's returned root is this wrapper, which setupWebView fills with the layout
        // the HTML5WebView builds around rootLayout; the inflated view itself is not returned.
        webViewWrapper = new LinearLayout(CFApplication.getInstance());

        relatedHeaderView.setTypeface(TextViewFontsUtils.getOpenSansBold(getActivity()));
        allCommentsTextView.setTypeface(TextViewFontsUtils.getOpenSansBold(getActivity()));
        commentsCountView.setTypeface(TextViewFontsUtils.getOpenSansBold(getActivity()));

        inAppPurchaseLayout.setVisibility(View.GONE);
        // setupWebView must run after every view above is found, since it adds the WebView to
        // webViewLayout and fills webViewWrapper.
        setupWebView();
        return webViewWrapper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {

            // With saved state the article is shown straight away and the WebView restores its own
            // page; without it, an article not ready for display is fetched from the network, or
            // from the local provider when offline.
            articleLoaded = savedInstanceState.getBoolean("article_loaded");
            // restorePending must be set and scrollProgress read before showArticle runs, because
            // showArticle uses both to scroll back to the saved position once the page has a height.
            restorePending = true;
            scrollProgress = savedInstanceState.getFloat("progress to restore");
            showArticle();
            if(webView!=null) {
                webView.restoreState(savedInstanceState);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.onResume();
                }
            }
        } else if (!article.isReadyForDisplay()) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadArticle(article.uid);
            } else {
                getLoaderManager().restartLoader(R.id.loader_article_by_id, null, this);
            }
        }
        // An article that arrived ready for display is loaded into the WebView at once; offline,
        // showArticle is also called directly here.
        if (article.isReadyForDisplay()) {
            displayArticleContent();

            if(!NetworkUtils.isNetworkAvailable(getActivity())){
                showArticle();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            // WebView.onResume exists only from Honeycomb on, hence the version check here and in
            // the other callers.
            webView.onResume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the text size dialog only if its dialog has actually been created, so a dialog
        // fragment that was never shown is left alone.
        if (mSeekBarDialog != null && mSeekBarDialog.getDialog() != null) {
            mSeekBarDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.hideCustomView();
        }
    }

    @Override
    public void onDestroy() {
        // Loading a blank page replaces the article so its scripts and media stop before the
        // fragment goes away; the event subscription is dropped before the superclass call.
        if(webView!=null) {
            webView.loadUrl("about:blank");
        }
        EventsManager.unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_detail_article, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_actionbar_taille_texte) {
            showTextSizeDialog();
        } else if (item.getItemId() == R.id.menu_actionbar_search) {
            // The search screen gets the section and page from the host activity's intent; a
            // missing page uid becomes an empty string rather than -1.
            Intent hostIntent = this.getActivity().getIntent();
            String uidsSections = hostIntent.getStringExtra("arg_uids_section");
            String uidPage = hostIntent.hasExtra("arg_page_uid") ? Long.toString(hostIntent.getLongExtra("arg_page_uid", -1)) : "";
            ActivitySearch.start(this.getActivity(), uidPage, uidsSections);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones onActivityCreated reads back.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
        outState.putBoolean("article_loaded", articleLoaded);
        outState.putFloat("progress to restore", getScrollProgress());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page leaves the screen, any custom view the WebView shows is hidden, but only
        // once the WebView has been laid out (height above zero); becoming visible resumes the
        // WebView again.
        if(!isVisibleToUser && webView!=null && webView.getHeight()>0) {
            webView.hideCustomView();
        }else if (webView!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            webView.onResume();
        }
    }
    /**
     * The share text is the article's share text, a space, then its share URL; with text "Goal"
     * and URL "u" the extra is "Goal u". Without an article both parts are empty and the extra is
     * a single space.
     */
    private void buildShareIntent() {
        String shareText = "";
        String articleShareURL = "";

        if (article != null) {
            shareText = article.shareText;
            articleShareURL = article.shareURL;
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " "+ articleShareURL);
    }

    private void showTextSizeDialog() {
        // A new dialog is created on every call and kept in mSeekBarDialog so onPause can dismiss
        // it.
        mSeekBarDialog = DialogFragmentSeekBar.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(mSeekBarDialog, "dialog_texte");
        ft.commit();
    }

    /**
     * Gives the scroll offset past the WebView's top as a fraction of its content height: with
     * scrollY 1200, top 200 and content height 2000 the result is 0.5. It is 0 when the scroll
     * view does not exist yet.
     */
    private float getScrollProgress() {
        float scroll = 0;
        if(scrollView!=null){
            float top = webView.getTop();
            float content = webView.getContentHeight();
            scroll = ((float)scrollView.getScrollY()-top)/content;
        }
        return scroll;
    }

    private void showArticle() {
        if (restorePending && webView.getContentHeight() > 0) {
            restorePending = false;
            // Maps the saved fraction back onto the page, the inverse of getScrollProgress. With top
            // 200, content height 2000 and progress 0.5, 2000 * 0.5 + 200 gives a scroll of 1200
            // pixels. restorePending is cleared first, so this jump happens once per restore, as
            // soon as the page has a height.
            int pixelsFromTop = Math.round(webView.getContentHeight() * scrollProgress + webView.getTop());

            scrollView.scrollTo(0, pixelsFromTop);
        }
        // Whatever the restore outcome, this switches from the progress view to the article and
        // installs the scroll listener, then checks the threshold at once so a short page loads
        // its related content without any scrolling.
        progressContainer.setVisibility(View.GONE);
        articleLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        scrollView.setListener(this);
        checkScrollThreshold();
    }

    /**
     * Used when the article or its HTML body is missing; it hides the progress container too so
     * the loading state does not linger.
     */
    private void showEmptyView() {
        articleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Used when an in-app purchase event reloads the article HTML; leaving the progress container
     * visible lets checkContentLoaded reveal the article again once the new page renders.
     */
    private void showProgressView() {
        articleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void loadComments() {
        long uid = article.uid;
        QueryFactory.getInstance().fetchComments(getActivity().getApplicationContext(), uid, 10, 0);
    }

    /**
     * Offline, nothing can be fetched, so the current article state is shown directly.
     */
    private void loadArticle(long uid) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            QueryFactory.getInstance().fetchArticle(getActivity(), uid, "");
        } else {
            showArticle();
        }
    }

    @SuppressWarnings("deprecation")
    private void applyTextSize(WebView webView) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            switch (mTextSize) {
                case 0:
                    webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case 2:
                    webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                    break;
                case 3:
                    webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                    break;
                case 1:
                default:
                    webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                    break;
            }
        } else {
            if(mTextSize!=-1) {
                webView.getSettings().setTextZoom(mTextSize + 10);
            }else{
                webView.getSettings().setTextZoom(100);
            }
        }
    }

    protected void setupWebView() {
        // The WebView is built only when isCreated() reports true; the size listener it gets is
        // what drives checkContentLoaded on each layout change.
        if (isCreated()) {
            webView = new HTML5WebView(getActivity(),rootLayout,new WebViewSizeChangedListener() {
                @Override
                public void onSizeChanged(int w, int h) {
                    checkContentLoaded();
                }
            });
            applyTextSize(webView);

            webViewLayout.addView(webView);
            webViewWrapper.removeAllViews();
            webViewWrapper.addView(webView.getLayout());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    // Resource loads whose URL contains "r.ligatus" stop the page and are handed
                    // to an app that can view the URL; all other resources load normally.
                    if(url.contains("r.ligatus") && isAdded()){
                        webView.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if(intent.resolveActivity(context.getPackageManager())!=null) {
                            startActivity(intent);
                        }
                    }else{
                        super.onLoadResource(view,url);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links starting with "cff" open the photo gallery at the index after
                    // "index="; a link ending in "index=2" opens it at position 2. The part after
                    // "index=" must parse as an integer, and a link without exactly one "index="
                    // is consumed without action.
                    if (url.startsWith("cff") && article != null) {
                        String[] split = url.split("index=");
                        if (split.length == 2) {
                            if(getActivity()!=null) {
                                String indice = split[1];
                                ActivityPhotosArticles.start(getActivity(),article.uid,Integer.parseInt(indice),article.titre);
                            }
                        }
                    }else if(!url.contains("r.ligatus") && URLHelper.isExternalLink(url) && getActivity()!=null){
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            if(intent.resolveActivity(context.getPackageManager())!=null) {
                                getActivity().startActivity(intent);
                            }
                        }catch(ActivityNotFoundException e) {
                        }
                    }else {
                        return false;
                    }
                    return true;
                }
            });
            // Text autosizing exists only from KitKat on; older versions use the normal layout
            // algorithm.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            }else{
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        }
    }

    private void checkScrollThreshold() {
        // Loads related content once the reader is at least half way down or the whole page is
        // shorter than the screen. The percentage uses integer division before becoming a float:
        // scrollY 900 over content height 2000 gives 90000 / 2000 = 45, below the 50 cutoff. With
        // related content turned off, the same trigger hides the comments, menu, header and
        // spinner instead.
        if(getActivity()!=null && webView.getContentHeight()>0){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            float percentScroll = scrollView.getScrollY()*100 / webView.getContentHeight();
            if (percentScroll >= 50 || height > webView.getContentHeight()) {
                if (showConnexeComments) {
                    loadRelatedContent();
                } else {
                    this.setCommentsVisibility(View.GONE);
                    fabSpeedDial.setVisibility(View.GONE);
                    relatedArticlesHeader.setVisibility(View.GONE);
                    relatedProgressLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    private void checkContentLoaded() {
        // Acts only while the progress container is still showing or a restored scroll waits, so
        // the reveal below happens once per load. Progress above 20 and a nonzero content height
        // mean the page has started rendering.
        if(webView.getProgress() > 20 && webView.getContentHeight()>0 && (progressContainer.getVisibility()==View.VISIBLE || restorePending)){
            // Once the article query has finished, a missing article or empty body means there is
            // nothing to show, so the empty view replaces the progress view.
            if (articleLoaded && (article == null || TextUtils.isEmpty(article.contenu))) {
                showEmptyView();
            } else {
                // The half-second delay gives the page time to lay out before showArticle computes
                // scroll positions from the content height.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showArticle();
                    }
                }, 500);
            }
        }
    }

    /**
     * Without the article query done, the article is fetched again and its completion event starts
     * the related-articles loader; with it done, the related loader starts directly.
     */
    private void loadRelatedContent() {
        if (getActivity() != null) {
            relatedLoading = true;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (!articleLoaded) {
                    QueryFactory.getInstance().fetchArticle(getActivity(), article.uid, "");
                } else {
                    getLoaderManager().restartLoader(R.id.load_articles_connexes,null, this);
                }

                // articles of type 3 have no comments
                if (article.type != 3L) {

                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        loadComments();
                    } else {
                        // The comments loader runs only when the article reports at least one
                        // comment.
                        if (article.nbCommentaires > 0) {
                            getLoaderManager().restartLoader(R.id.load_commentaires, null, this);
                        }
                    }
                } else {
                    setCommentsVisibility(View.GONE);
                }
            } else {
                this.setCommentsVisibility(View.GONE);
                relatedArticlesHeader.setVisibility(View.GONE);
                relatedProgressLayout.setVisibility(View.GONE);
            }

        }
    }

    private void displayArticleContent() {
        if (article != null) {
            loadArticleHtml();
        } else {
            showEmptyView();
        }
    }

    /**
     * The body is loaded with the app's base URL so relative links and resources in the HTML
     * resolve against it; the purchase layout is hidden in both cases.
     */
    private void loadArticleHtml() {
        if (!TextUtils.isEmpty(article.contenu)) {
            webView.loadDataWithBaseURL(URLHelper.getBaseUrl(getResources()), article.contenu, "text/html", null, null);
        } else {
            showEmptyView();
        }
        inAppPurchaseLayout.setVisibility(View.GONE);
    }

    /**
     * The list, the "all comments" row and the header always change together.
     */
    protected void setCommentsVisibility(int visibility) {
        commentsLayout.setVisibility(visibility);
        allCommentsLayout.setVisibility(visibility);
        commentsHeader.setVisibility(visibility);
    }

    /**
     * Builds at most three preview rows but records the uid of every row, so the related-articles
     * screen receives the whole list. With five rows, three previews are added, five uids are
     * kept, and tapping the second preview passes position 1.
     */
    protected void populateRelatedArticles(Cursor cursor) {
        if (getActivity() != null) {
            relatedHeaderView.setVisibility(View.VISIBLE);
            relatedArticleUids.clear();
            int indexTitre = cursor.getColumnIndex("titre");
            int indexImage = cursor.getColumnIndex("image_url");
            int indexUid = cursor.getColumnIndex("uid");
            int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.height_list_divider);
            int nbItem = cursor.getCount();
            if (nbItem >= 3) {
                nbItem = 3;
            } else {
                nbItem = cursor.getCount();
            }
            for (int i = 0; i < nbItem; i++) {
                cursor.moveToPosition(i);
                View preview = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_article_default, relatedArticlesLayout, false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) preview.getLayoutParams();
                params.setMargins(0, margin, 0, 0);
                preview.findViewById(R.id.header_article).setVisibility(View.GONE);
                TextView premium = (TextView) preview.findViewById(R.id.list_item_textview_premium);
                premium.setVisibility(View.GONE);
                final TextView titre = (TextView) preview.findViewById(R.id.ListItem_TextView_Titre);
                final ImageView image = (ImageView) preview.findViewById(R.id.ListItem_ImageView_Article);
                String imgUrl = cursor.getString(indexImage);
                // Rows with no image URL, or only spaces, keep the layout's default image; a
                // loaded image switches to center crop, and failures fall back to the splash logo.
                if ((imgUrl != null) && (imgUrl.trim().length() > 0)) {
                    PicassoHelper.getInstance(getActivity()).picasso.load(imgUrl).placeholder(R.drawable.logo_splash).error(R.drawable.logo_splash).into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                String intituleString = "";

                if ((indexTitre != -1) && (cursor.getString(indexTitre) != null)) {
                    intituleString = cursor.getString(indexTitre);
                }
                titre.setText(intituleString);
                titre.setTypeface(TextViewFontsUtils.getOpenSansRegular(getActivity()));
                // The position tag is how onClick tells a preview apart from the other clickable
                // views and finds its uid.
                preview.setTag(R.id.tag_articles_connexes, i);
                preview.setOnClickListener(this);
                relatedArticlesLayout.addView(preview);
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                long uid = cursor.getLong(indexUid);
                relatedArticleUids.add(uid);

            }
        }
    }

    /**
     * Shows the first five comments of the cursor, which the loader orders newest first, while the
     * count label shows the full total. With eight rows, five views are added, the label reads
     * "(8)" and the "all comments" row appears; with three rows it stays hidden.
     */
    protected void populateComments(Cursor cursor) {
        commentsLayout.removeAllViews();
        int authorIndex = cursor.getColumnIndex("utilisateur");
        int dateIndex = cursor.getColumnIndex("date_publication");
        int contentIndex = cursor.getColumnIndex("contenu");
        int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.height_list_divider) / 2;
        int nbCommentaires = cursor.getCount() > 5 ? 5 : cursor.getCount();
        for (int i = 0; i < nbCommentaires; i++) {
            cursor.moveToPosition(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_commentaire, commentsLayout, false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, margin, 0, 0);
            TextView userView = (TextView) view.findViewById(R.id.textview_utilisateur_commentaire);
            TextView dateView = (TextView) view.findViewById(R.id.textview_date_commentaire);
            TextView contentView = (TextView) view.findViewById(R.id.textview_contenu_commentaire);

            userView.setTypeface(TextViewFontsUtils.getOpenSansBold(getActivity().getApplicationContext()));
            dateView.setTypeface(TextViewFontsUtils.getOpenSansItalic(getActivity().getApplicationContext()));
            contentView.setTypeface(TextViewFontsUtils.getOpenSansRegular(getActivity().getApplicationContext()));


            String contentstring = null;
            String userString = null;
            String dateString = null;

            // A missing column or a null value leaves the field empty, so reused layouts never
            // show stale text.
            if (contentIndex != -1) {
                contentstring = cursor.getString(contentIndex);
                if (contentstring != null) {
                    contentView.setText(contentstring);
                } else {
                    contentView.setText("");
                }
            } else {
                contentView.setText("");
            }

            if (authorIndex != -1) {
                userString = cursor.getString(authorIndex);

                if (userString != null) {
                    userView.setText(userString);
                } else {
                    userView.setText("");
                }
            } else {
                userView.setText("");
            }

            if (dateIndex != -1) {
                dateString = DateUtils.formatShortDateAndTime(cursor.getLong(dateIndex), getActivity());
                if (dateString != null) {
                    dateView.setText(dateString);
                } else {
                    dateView.setText("");
                }
            } else {
                dateView.setText("");

            }
            commentsLayout.addView(view);
        }

        commentsCountView.setText("(" + Integer.toString(cursor.getCount()) + ")");

        // With zero comments the visibility of the sections is left as it was.
        if (cursor.getCount() > 0) {
            commentsLayout.setVisibility(View.VISIBLE);
            commentsHeader.setVisibility(View.VISIBLE);
            if (cursor.getCount() > 5) {
                allCommentsLayout.setVisibility(View.VISIBLE);
            } else {
                allCommentsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadArticleFromCursor(Cursor cursor) {
        // The first row replaces the current article, and the share intent is rebuilt because its
        // text comes from the article.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            this.article = new ArticleDecorator().loadFromCursor(cursor).getArticle();
            buildShareIntent();
        }
    }

    private void readArguments() {
        if (getArguments() != null) {
            this.article = (Article) getArguments().getSerializable("arg_article");
            // When "arg_connexe_comments" is absent, as with bundles from newInstance, the related
            // sections are enabled.
            this.showConnexeComments = getArguments().getBoolean("arg_connexe_comments",true);
            this.buildShareIntent();
        }
    }

    /**
     * Every loader passes the article uid as its only selection argument.
     */
    private String[] getArticleUidArgs() {
        return new String[]{String.valueOf(article.uid)};
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        CursorLoader cursorLoader = null;

        if (id == R.id.loader_article_by_id) {
            Context context = this.getActivity().getApplicationContext();
            Uri contentUri = CFContract.Article.buildImageUri();

            cursorLoader = new CursorLoader(context, contentUri, null, null, getArticleUidArgs(), null);

        } else if (id == R.id.load_articles_connexes) {
            Context context = getActivity().getApplicationContext();
            Uri contentUri = CFContract.ArticleConnexe.buildArticleUri();
            cursorLoader = new CursorLoader(context, contentUri, null, null, getArticleUidArgs(), null);

        } else if (id == R.id.load_commentaires) {
            Context context = getActivity().getApplicationContext();
            Uri contentUri = CFContract.Commentaire.contentUri;
            // Comments are filtered by article uid and sorted newest first, which populateComments
            // relies on to show the latest five.
            cursorLoader = new CursorLoader(context, contentUri, null, "uid_article=?", getArticleUidArgs(), "date_publication DESC");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each branch destroys its loader after use, so the next restartLoader for that id runs a
        // fresh query.
        if (isCreated()) {
            if (loader.getId() == R.id.loader_article_by_id) {
                if (cursor != null) {
                    // The cursor result replaces the article only while the current one is not
                    // ready for display, so a complete article is never overwritten.
                    if(article!=null && !article.isReadyForDisplay()) {
                        loadArticleFromCursor(cursor);
                        displayArticleContent();
                    }
                } else {
                    if(NetworkUtils.isNetworkAvailable(getActivity()))
                        this.showArticle();
                    else
                        showEmptyView();
                }
                getLoaderManager().destroyLoader(R.id.loader_article_by_id);
            } else if (loader.getId() == R.id.load_articles_connexes) {
                // moveToFirst fails on an empty cursor, which hides the related header; the old
                // previews are removed before new ones are added.
                if (cursor != null && cursor.moveToFirst()) {
                    relatedArticlesLayout.removeAllViews();
                    this.populateRelatedArticles(cursor);
                    relatedArticlesHeader.setVisibility(View.VISIBLE);
                } else {
                    relatedArticlesHeader.setVisibility(View.GONE);
                }
                relatedProgressLayout.setVisibility(View.GONE);
                getLoaderManager().destroyLoader(R.id.load_articles_connexes);
            } else if (loader.getId() == R.id.load_commentaires) {
                if (cursor != null) {
                    this.populateComments(cursor);
                }
                getLoaderManager().destroyLoader(R.id.load_commentaires);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public void onEventMainThread(EventsManager.Event event) {
        if(getActivity()!=null) {
            if (event != null && event instanceof EventQueryFinished) {
                EventQueryFinished eventQueryFinished = (EventQueryFinished) event;
                if ((eventQueryFinished.query instanceof QueryGetCommentaires)
                        && ((QueryGetCommentaires) eventQueryFinished.query).contentId == article.uid) {
                    if (article.type != 3L) {
                        getLoaderManager().restartLoader(R.id.load_commentaires, null, this);
                    }
                } else if (eventQueryFinished.query instanceof QueryGetArticle
                        && article.uid == ((QueryGetArticle) eventQueryFinished.query).uid) {
                    if (!article.isReadyForDisplay()) {
                        getLoaderManager().restartLoader(R.id.loader_article_by_id, null, this);
                    } else {
                        getLoaderManager().restartLoader(R.id.load_articles_connexes,null, this);
                    }
                    articleLoaded = true;
                }
            }else if(event!=null && event instanceof EventTextSizeWebVIewChanged){
                if(webView!=null) {
                    mTextSize = PreferencesUtils.getTextViewWebSize(getActivity().getApplicationContext());
                    applyTextSize(webView);
                }
            }else if(event!=null && event instanceof EventAchatInApp && isCreated()) {
                showProgressView();
                webView.hideCustomView();
                loadArticleHtml();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The article must be non-null here, since its uid is read before deciding which view was
        // tapped.
        long uid = article.uid;
        if (v == allCommentsLayout) {
            String titre = article.titre;
            ActivityListeCommentaires.start(getActivity(), uid, titre);
        } else if (v.getTag(R.id.tag_articles_connexes) != null) {
            int pos = (Integer) v.getTag(R.id.tag_articles_connexes);
            ActivityListArticlesConnexes.start(getActivity(), relatedArticleUids, pos);
        } else if (v == inAppButton) {
            showAchatDialog();
        }
    }

    @Override
    public void onScrollEnd() {
        // Once related loading has started, scroll ends no longer recheck the threshold.
        if(!relatedLoading) {
            checkScrollThreshold();
        }
    }

    @Override
    public void onScrollChanged(int dy) {
        if (showConnexeComments) {
            // Scrolls of more than 20 pixels down hide the menu and of more than 20 up show it
            // again; smaller movements change nothing, which keeps small jitter from toggling it.
            if (dy > 20 && fabSpeedDial.getVisibility() == View.VISIBLE) {
                AnimationUtils.animateHide(fabSpeedDial);
            } else if (dy < -20 && fabSpeedDial.getVisibility() == View.GONE) {
                AnimationUtils.animateShow(fabSpeedDial);
            }
        }
    }
}
