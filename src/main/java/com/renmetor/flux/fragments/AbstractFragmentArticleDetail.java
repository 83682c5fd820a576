/*
 * Shows articles in a ViewPager backed by a cursor that merges the local article query with a
 * second section query, and pulls more articles from the network as the user nears the end.
 * reloadArticles restarts the article loader. Its result is stored and triggers
 * loader_articles_pr, whose result is merged and handed to setCursor, which builds the adapter
 * once and later swaps its cursor. Near the end, onPageScrolled calls loadNextPage, which goes
 * through onRefresh to fetchNextPage. The EventQueryFinished that follows either shows the error
 * footer or increments page and reloads from the database. Selecting a page loads its Article,
 * tracks its oasPage and reloads its photos for casting.
 */
package com.renmetor.flux.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renmetor.flux.activities.ActivityArticleDetail;
import com.renmetor.flux.activities.ActivityDetailPush;
import com.renmetor.flux.adapter.AdapterViewPagerListDetail;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.autoscrollloader.PageLoaderListener;
import com.renmetor.flux.chromecast.ChromecastHolder;
import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Image;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.QueryGetArticles;
import com.renmetor.flux.rest.queries.QueryGetArticlesCommunes;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.flux.utils.MergeCursorArticlesUtils;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFragmentArticleDetail extends AbstractFragmentAchatInApp
        implements LoaderManager.LoaderCallbacks<Cursor>,
        ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, PageLoaderListener, EventsManager.EventSubscriberMainThread
{

    //--------------Constants--------------//
    private static final String TAG = AbstractFragmentArticleDetail.class.getSimpleName();

    //--------------Attributes--------------//

    protected ViewPager        viewPager;
    /**
     * Shows the error footer after a failed fetch; hideProgress hides it and empties it unless
     * error is still set.
     */
    protected FrameLayout loadingFrame;
    /**
     * itemsPerPage is the page size. page counts the pages already fetched (the first by the list
     * that opened the pager), and their product is the next offset.
     */
    protected int     itemsPerPage;
    /**
     * Incremented after each finished article query that does not raise the error footer. With
     * itemsPerPage 10, the first fetch asks for offset 10 and the next for offset 20.
     */
    protected int         page = 1;
    protected Button           errorButton;
    /**
     * Index of the shown page in mergedCursor; setCursor opens the adapter at it, and hideProgress
     * and updateTitle read it.
     */
    protected int              currentPosition;
    protected String           uidsSections, title;
    /**
     * Holds the article loader's result until loader_articles_pr finishes, since the two are
     * merged only then.
     */
    protected Cursor articlesCursor           = null;
    protected Cursor mergedCursor;
    private Article                    article;

    /**
     * True from onRefresh until a non-empty merged cursor arrives; while it is true, loadNextPage
     * does nothing.
     */
    protected boolean       loading = false;
    /**
     * Becomes false once a query returns fewer rows than itemsPerPage (see onPageLoaded), which
     * stops further fetches.
     */
    protected boolean       hasMore = true;
    /**
     * Row count of the last non-empty merged cursor.
     */
    protected int  count   = 0;
    /**
     * Set by a failed article query and cleared only by the error button; while it is set,
     * loadNextPage does nothing.
     */
    protected boolean       error   = false;
    /**
     * resultCount of the last finished article query. onPageLoaded compares it with itemsPerPage.
     */
    protected int   total   = 0;
    protected List<String>  titles  = new ArrayList<String>();
    /**
     * While true, onPageLoaded leaves hasMore untouched. It becomes false once the first article
     * query finishes.
     */
    protected boolean       firstLoad = true;
    private Cursor                     articleCursor;
    private View                       errorFooterView;
    /**
     * Assigned in onCreateView, where the page listener that reads it in onPageScrolled is also
     * registered.
     */
    private WeakReference<PageLoaderListener> pageLoaderRef;
    /**
     * Makes the first-row oasPage tracking and photo load in onLoadFinished happen once per
     * fragment instance.
     */
    private boolean firstPage = true;

    // uids specific
    protected List<Long> uids = new ArrayList<Long>();


    //--------------Cycle de vie--------------//

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // savedInstanceState is null on first creation, so readArguments must accept null.
        // onActivityCreated reads the arguments again. They are read before super.onCreate,
        // whose purchase check (onPurchaseFailed) already starts the article loader.
        readArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Lets onEventMainThread receive finished queries on the main thread; onDestroy
        // unsubscribes.
        EventsManager.subscribeMainThread(this);
        itemsPerPage = getResources().getInteger(R.integer.nbItemPerPage);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_article_detail, container, false);
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_detailarticle);
        this.loadingFrame = (FrameLayout) rootView.findViewById(R.id.frameLayout_loading_detail);
        View loadingView = inflater.inflate(R.layout.loading_footer, null, false);
        // Inflated without a parent and attached to loadingFrame only by showErrorFooter; its
        // button click is handled in onClick.
        errorFooterView = inflater.inflate(R.layout.error_detail_loading, null, false);
        errorButton = (Button) errorFooterView.findViewById(R.id.errorfooter_Button);
        errorButton.setOnClickListener(this);
        loadingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        loadingView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.footer_item_height));
        errorFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        errorFooterView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.footer_item_height));
        this.viewPager.setPageMargin(this.getResources().getDimensionPixelOffset(R.dimen.margin_viewpager));
        this.viewPager.addOnPageChangeListener(this);
        // Set here because onPageScrolled, registered just above, reads it.
        this.pageLoaderRef = new WeakReference<>((PageLoaderListener) this);

        // These containers are inherited fields, filled from this layout.
        this.dialogContainer = (FrameLayout) rootView.findViewById(R.id.framelayout_pub_bottom);
        this.contentContainer = (FrameLayout) rootView.findViewById(R.id.framelayout_pub_top);
        // title is filled by the arguments read in onCreate, so the action bar can be set as soon
        // as the view exists.
        updateTitle(title);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // With saved state, both the state and the arguments are restored from it; otherwise the
        // fragment arguments are read a second time.
        if (savedInstanceState != null)
        {
            restoreState(savedInstanceState);
            restoreArguments(savedInstanceState);

        }
        else if (getArguments() != null)
        {
            readArguments(getArguments());
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // article is null until loadArticle has run, and it is cast again whenever its photos
        // finish loading.
        ChromecastHolder.getInstance(getActivity()).castArticle(article);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventsManager.unsubscribe(this);
        ChromecastHolder.getInstance(context).castEmpty();
        getLoaderManager().destroyLoader(R.id.loader_articles);
        // Uses the same uid_page test as reloadArticles to choose between load_articles_a_la_une
        // and loader_articles.
        if (getArguments() != null && getArguments().getLong("uid_page", -1) == 1)
        {
            getLoaderManager().destroyLoader(R.id.load_articles_a_la_une);
        }
        else
        {
            getLoaderManager().destroyLoader(R.id.loader_articles);
        }
        getLoaderManager().destroyLoader(R.id.loader_articles_pr);
        getLoaderManager().destroyLoader(R.id.load_articles_for_uids);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        CursorLoader loader = null;

        if (id == R.id.loader_articles)
        {
            Uri contentUri = CFContract.Article.contentUri;
            // With no uids the selection stays null and every article row is loaded.
            String where = null;
            // specific uids Filtering
            if (uids != null && uids.size() > 0)
            {
                // Builds a literal IN list, so for uids [5, 7, 9] the selection ends with "IN (5,
                // 7, 9)". The loop stops one short so the last uid gets the closing parenthesis
                // instead of a comma. Uids are longs and are written directly, without selection
                // arguments.
                StringBuilder sb = new StringBuilder();
                sb.append(CFContract.Article.Columns.UID + " IN (");

                for (int i = 0; i < uids.size() - 1; i++)
                {
                    sb.append(uids.get(i) + ", ");
                }
                sb.append(uids.get(uids.size() - 1) + ")");
                where = sb.toString();
            }
            // Newest publication date first, with uid breaking ties among articles published at
            // the same time.
            loader = new CursorLoader(getActivity(), contentUri, null, where,
                    null, "article.date_publication DESC, uid DESC");
        }
        else if (id == R.id.load_photos)
        { //On récupere la liste des photos de l'article
            // Without a current article no loader is created and null is returned.
            if (article != null)
            {
                Context context = getActivity().getApplicationContext();

                Uri contentUri = CFContract.Image.contentUri;
                String[] projection = {"distinct url", CFContract.Image.Columns._ID.getColumnName(), "legende", "index_image"};
                String where = "uid_article=?";
                String sortOrder = "index_image";
                // The article uid is bound as the only selection argument, and rows come back
                // ordered by index_image.
                String[] whereArgs = new String[]{Long.toString(article.uid)};

                loader = new CursorLoader(context, contentUri, projection, where, whereArgs, sortOrder);
            }
        }
        else if (id == R.id.loader_articles_pr)
        {
            // Requires fragment arguments. uids_sections is dash-separated and becomes
            // comma-separated, so "12-34" gives "12,34". That string is passed in the selection
            // position with uid_page as the only argument, for the provider behind the section URI
            // to interpret.
            long uidSectionPage = getArguments().getLong("uid_page");
            String sectionsParams = getArguments().getString("uids_sections");
            String sections = "";
            if (!TextUtils.isEmpty(sectionsParams))
                sections = sectionsParams.replace("-", ",");

            String[] whereArgs = { String.valueOf(uidSectionPage)};

            Context context = getActivity().getApplicationContext();

            Uri contentUri = CFContract.PubliReportage.buildSectionUri();
            String sortOrder = "date_publication";

            loader = new CursorLoader(context, contentUri, null, sections, whereArgs, sortOrder);
        }
        // Null for any id without a branch above.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Both article loaders only store their cursor and restart loader_articles_pr. The pager
        // is therefore updated only once the second query has arrived and the two can be merged.
        if (loader.getId() == R.id.loader_articles || loader.getId() == R.id.load_articles_for_uids)
        {
            articlesCursor = cursor;
            getLoaderManager().restartLoader(R.id.loader_articles_pr, null, this);
        }
        else if (loader.getId() == R.id.load_photos)
        {
            if (article != null)
            {
                if (cursor != null)
                {
                    // Each photo row becomes an Image with a resized URL and is appended to the
                    // current article, which is then cast again. Without a "url" column nothing is
                    // added.
                    int index = cursor.getColumnIndex("url");
                    if (index != -1)
                    {
                        for (int i = 0; i < cursor.getCount(); i++)
                        {
                            cursor.moveToPosition(i);
                            Image image = new Image();
                            image.url = ImageUtils.buildResizedImageUrl(ImageUtils.maxWidth, ImageUtils.maxHeight, cursor.getString(index), getActivity());
                            article.images.add(image);
                        }
                    }
                }
                ChromecastHolder.getInstance(getActivity()).castArticle(article);
            }
            // Destroying the loader after one delivery stops later content changes from running
            // this block again and appending the same images twice.
            getLoaderManager().destroyLoader(R.id.load_photos);
        }
        else if (loader.getId() == R.id.loader_articles_pr)
        {
            articleCursor = cursor;
            // An empty or null merge skips the block below, so loading, count and the adapter stay
            // as they were.
            mergedCursor = MergeCursorArticlesUtils.mergeArticleCursors(articlesCursor, articleCursor);
            if (mergedCursor != null && mergedCursor.moveToFirst())
            {
                count = mergedCursor.getCount();
                setCursor(mergedCursor);
                loading = false;
                // Runs after loading is cleared, updating hasMore and hiding the progress views.
                this.onPageLoaded();
                // A saved position is restored only when it is above 0 and within the adapter.
                // Otherwise the first row's oasPage is tracked and its photos are loaded (then it
                // is cast), once per fragment, as onPageSelected does for the other pages.
                if (null != this.viewPager.getAdapter() && currentPosition < this
                        .viewPager.getAdapter().getCount() && currentPosition > 0)
                {
                    viewPager.setCurrentItem(currentPosition);
                }
                else
                {
                    if (firstPage)
                    {
                        firstPage = false;
                        trackOasPage(mergedCursor);
                        getLoaderManager().restartLoader(R.id.load_photos, null, this);
                    }
                }
            }
        }
    }


    /**
     * Reads the row the cursor currently points at, so callers move it first. A new Article
     * replaces the previous one, dropping its images, and the title is tracked for every article
     * shown.
     */
    public void loadArticle(Cursor cursor){
        this.article = new ArticleDecorator().loadFromCursor(cursor).getArticle();
        TagHelper.trackArticleDetailPage(article.titre);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> arg0)
    {
    }

    /**
     * Requires a created fragment and a loader manager. A uid_page of 1 selects
     * load_articles_a_la_une; any other value, or missing arguments, selects loader_articles.
     */
    protected void reloadArticles(){
        if(isCreated() && getLoaderManager() != null){
            if (getArguments() != null && getArguments().getLong("uid_page", -1) == 1)
            {
                getLoaderManager().restartLoader(R.id.load_articles_a_la_une, null, AbstractFragmentArticleDetail.this);
            }
            else
            {
                getLoaderManager().restartLoader(R.id.loader_articles, null, AbstractFragmentArticleDetail.this);
            }
        }
    }

    /**
     * The subclass sees the new cursor before the adapter does. The first call moves to
     * currentPosition, loads that article and builds the adapter; if currentPosition is past the
     * end, no adapter is set and the next call tries again. Later calls only swap the adapter's
     * cursor.
     */
    protected void setCursor(Cursor mergedCursor){
        this.mergedCursor = mergedCursor;
        this.updateWithCursor(mergedCursor);
        if(this.viewPager.getAdapter()==null){
            if (this.mergedCursor.moveToPosition(currentPosition))
            {
                this.loadArticle(mergedCursor);
                String uidsSections = getArguments().getString("uids_sections");
                viewPager.setAdapter(new AdapterViewPagerListDetail(getActivity().getSupportFragmentManager(), mergedCursor, this, uidsSections));
            }
        }else{
            AdapterViewPagerListDetail adapter = (AdapterViewPagerListDetail)viewPager.getAdapter();
            adapter.swapCursor(mergedCursor);
        }
    }

    /**
     * Lance la récupération de la page d'articles suivante
     */
    protected void fetchNextPage(){
        // Needs an attached activity and does nothing without arguments. It asks for itemsPerPage
        // rows after the pages already held, and the result arrives later as an
        // EventQueryFinished.
        Context applicationContext = getActivity().getApplicationContext();
        if (getArguments() != null)
        {
            String sections = getArguments().getString("uids_sections");
            QueryFactory.getInstance().fetchArticles(applicationContext, sections, itemsPerPage, page*itemsPerPage);
        }
    }

    /**
     * A non-empty title is used only when the host is ActivityArticleDetail. Otherwise, unless the
     * bar already shows R.string.title_a_la_une, the titles entry at currentPosition is used when
     * it is in range and the host is one of the two detail activities.
     */
    protected void updateTitle(String title)
    {
        if (null != getActivity() && getActivity() instanceof AppCompatActivity && ((AppCompatActivity)getActivity()).getSupportActionBar() != null)
        {
            String currentTitle = ((AppCompatActivity)getActivity()).getSupportActionBar().getTitle().toString();

            if (!TextUtils.isEmpty(title)
                    && getActivity() instanceof ActivityArticleDetail && ((ActivityArticleDetail) getActivity()).getSupportActionBar() != null)
            {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
            }
            else if (!currentTitle.equals(getString(R.string.title_a_la_une)))
            {
                if (!titles.isEmpty() && currentPosition>= 0 && currentPosition < titles.size())
                {
                    if (getActivity() instanceof ActivityArticleDetail)
                    {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titles.get(currentPosition));
                    }
                    else if (getActivity() instanceof ActivityDetailPush)
                    {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titles.get(currentPosition));
                    }
                }
            }
        }
    }

    /**
     * After the first query, hasMore follows the last resultCount: with itemsPerPage 10, a result
     * of 7 sets it false and a result of 10 sets it true. hideProgress is posted, so it runs on
     * the UI thread after the current work.
     */
    protected void onPageLoaded(){
        if (!firstLoad)
        {
            if (total < itemsPerPage)
            {
                hasMore = false;
            }
            else
            {
                hasMore = true;
            }
        }
        this.loadingFrame.post(new Runnable()
        {
            @Override
            public void run()
            {
                hideProgress();
            }
        });
    }

    //--------------Appel refresh--------------//
    private void refresh(){
        onRefresh();
    }

    protected void showProgressBar(){
        if(getActivity()!= null && NetworkUtils.isNetworkAvailable(CFApplication.getInstance())){
            ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    /**
     * Steps the pager back one page, for example from currentPosition 4 to item 3; hideProgress
     * later returns it to currentPosition.
     */
    protected void showErrorFooter(){
        loadingFrame.setVisibility(View.VISIBLE);
        loadingFrame.removeAllViews();
        loadingFrame.addView(errorFooterView);
        if(viewPager.getCurrentItem() != currentPosition-1){
            viewPager.setCurrentItem(currentPosition - 1);
        }
    }

    protected void hideProgress(){
        if(getActivity()!= null){
            ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        }
        loadingFrame.setVisibility(View.GONE);
        // The frame is emptied only while the fragment is visible and error is false, so the error
        // footer stays attached during an error.
        if(isVisible() && !error){
            loadingFrame.removeAllViews();
        }
        if(viewPager.getCurrentItem() != currentPosition){
            viewPager.setCurrentItem(currentPosition);
        }
    }

    //--------------Pull to refresh--------------//

    @Override
    public void onRefresh(){
        // loading stays true until a non-empty merged cursor arrives in onLoadFinished.
        loading = true;
        showProgressBar();
        fetchNextPage();
    }


    //--------------Viewpager listeners--------------//
    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // chargement du contenu en avance
        if (viewPager.getAdapter() != null && isLoadMoreEnabled())
        {
            // Prefetch starts when five or fewer pages remain after the visible one: with 20
            // pages, position 14 leaves 5 and triggers it. This fires on every scroll callback,
            // and the flags checked in loadNextPage keep it to one request at a time.
            if ((viewPager.getAdapter().getCount() - (position + 1)) <= 5 && viewPager.getAdapter().getCount() != 0)
            {
                if (pageLoaderRef.get() != null)
                {
                    pageLoaderRef.get().loadNextPage();
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position){
        // A position outside the merged cursor is ignored, and an equal position counts as a left
        // swipe. currentPosition and article are updated before the photo loader restarts because
        // onCreateLoader reads article.
        if(mergedCursor.moveToPosition(position)){
            if(position > currentPosition){
                TagHelper.trackSwipe("right");
            }else{
                TagHelper.trackSwipe("left");
            }
            currentPosition = position;
            loadArticle(mergedCursor);
            trackOasPage(mergedCursor);
            // récupération des photos de l'article
            getLoaderManager().restartLoader(R.id.load_photos, null, this);
            this.updateWithCursor(mergedCursor);
        }
    }

    //--------------Onclick listeners--------------//
    @Override
    public void onClick(View v) {
        // error is cleared first because loadNextPage and onEventMainThread test it.
        if(v == errorButton){
            error = false;
            showProgressBar();
            refresh();
        }
    }

    //--------------EventBus--------------//
    @Override
    public void onEventMainThread(EventsManager.Event event)
    {
        if (event != null)
        {
            if (event instanceof EventQueryFinished)
            {
                EventQueryFinished eventQueryFinished = (EventQueryFinished) event;
                if (eventQueryFinished.query instanceof QueryGetArticles || eventQueryFinished.query instanceof QueryGetArticlesCommunes)
                {
                    // total is recorded for onPageLoaded before the success check.
                    total = eventQueryFinished.resultCount;
                    boolean queryFailed = !(eventQueryFinished.success);
                    // Only a failure while error is false raises the footer. Any other result,
                    // including a repeated failure, advances page and reloads from the database.
                    if (queryFailed && !error)
                    {
                        error = true;
                        loading = false;
                        showErrorFooter();
                    }
                    else
                    {
                        page++;
                        reloadArticles();
                    }
                    // From this point onPageLoaded updates hasMore.
                    firstLoad = false;
                }
            }
        }
    }

    @Override
    public void loadNextPage()
    {
        if (!loading && hasMore && !error)
        {
            // Without a network nothing happens and no flag changes.
            if (NetworkUtils.isNetworkAvailable(CFApplication.getInstance()))
            {
                showProgressBar();
                refresh();
            }
        }
    }

    /**
     * Reads oasPage from the first row, not the current one, and leaves the cursor on that first
     * row. A popup is shown only for a non-empty value.
     */
    protected void trackOasPage(Cursor cursor){
        int index = cursor.getColumnIndex("oasPage");
        if (index != -1 && cursor.moveToFirst())
        {
            String page = cursor.getString(index);
            if (!TextUtils.isEmpty(page))
            {
                showPopup(page);
            }
        }
    }

    @Override
    protected boolean isChromecastEnabled()
    {
        return true;
    }

    /**
     * Subclasses can return false to stop onPageScrolled from prefetching.
     */
    protected boolean isLoadMoreEnabled(){
        return true;
    }

    /**
     * readArguments runs in onCreate with the saved state and in onActivityCreated with the
     * arguments. restoreState and restoreArguments run only when state was saved, and
     * updateWithCursor runs from setCursor and onPageSelected.
     */
    protected abstract void restoreState(Bundle savedState);
    protected abstract void restoreArguments(Bundle savedState);
    protected abstract void updateWithCursor(Cursor cursor);
    protected abstract void readArguments(Bundle savedState);
    @Override
    public void onPurchaseFailed()
    {
        // Reloads only once the fragment is created; before that, isCreated is false and nothing
        // is started.
        super.onPurchaseFailed();
        if(isCreated()){
            reloadArticles();
        }
    }
}
