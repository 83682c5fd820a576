/*
 * Robolectric tests that start from the home screen built by ArticleListTest.openHome against a
 * local StubServer, tap a list row and check what the detail screen does: pager position and
 * paging, the article page's HTML, related articles and comments, the speed dial, text size and
 * the photo gallery. Each test opens a row with openRow, then polls with ArticleListTest.await
 * until showing confirms the pager's visible page holds the expected uid, because fetching and
 * fragment creation take several looper turns. The static pager, page and current helpers are
 * package-visible so ArticleListTest can check detail screens it opens.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityListArticlesConnexes;
import com.renmetor.flux.activities.ActivityListeCommentaires;
import com.renmetor.flux.activities.ActivityNouveauCommentaire;
import com.renmetor.flux.activities.ActivityPhotosArticles;
import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.activities.ActivitySADetail;
import com.renmetor.flux.model.Article;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import server.StubServer;

import static com.renmetor.flux.fragments.ArticleListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article opened from the home list: the detail pager, its page and the photo gallery. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server on the fixed
     * default port.
     */
    private StubServer server;
    private ActivitySAArticleList home;

    @Before
    public void setUp() throws Exception {
        // Started before the home screen is built, because that screen's lists are filled from
        // this server.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        home = ArticleListTest.openHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the home list's row and returns the detail screen it opens. */
    private ActivitySADetail openRow(int position) {
        // tab waits until the list has rows, so the position refers to a loaded row. The click
        // carries a null view and id 0, so it must be handled by the list's item-click listener.
        FragmentSAArticleListItem list = ArticleListTest.tab(home, FragmentSAArticleListItem.class);
        list.getListView().performItemClick(null, position, 0);
        // The cast fails with a ClassCastException if the click opened any other screen.
        return (ActivitySADetail) Host.next(home);
    }

    /**
     * Null before the layout is set; page checks for that.
     */
    static ViewPager pager(Activity detail) {
        return (ViewPager) detail.findViewById(R.id.viewpager_detailarticle);
    }

    /** The page the pager shows. */
    static FragmentArticleDetailItem page(Activity detail) {
        ViewPager pager = pager(detail);
        // Returns null while the pager or its adapter is not set, so polling callers keep waiting
        // instead of throwing.
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<item id>".
        // Building the tag from getItemId of the current item finds the page on screen rather than
        // a neighbour the pager keeps alive; for current item 3 with item id 3 the tag ends in
        // ":3".
        Fragment f = ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem()));
        // A fragment without a view yet counts as not shown, so callers never reach a page whose
        // web view does not exist.
        return f != null && f.getView() != null ? (FragmentArticleDetailItem) f : null;
    }

    static Article current(Activity detail) {
        FragmentArticleDetailItem page = page(detail);
        // Reads the article the page was created with from its "arg_article" argument.
        return page == null ? null : (Article) page.getArguments().getSerializable("arg_article");
    }

    private static boolean showing(Activity detail, long uid) {
        // False rather than an exception while the page is still loading, which is what the
        // polling waits rely on.
        return current(detail) != null && current(detail).uid == uid;
    }

    @Test
    public void rowOpensPagerAtItsArticleAndSwipeShowsNeighbours() {
        final ActivitySADetail detail = openRow(3);
        assertTrue("not at the row's article", await(() -> showing(detail, 103)));
        // setCurrentItem scrolls smoothly by default; the wait lets the new page's fragment be
        // created before its article is checked.
        pager(detail).setCurrentItem(4);
        assertTrue(await(() -> showing(detail, 104)));
        pager(detail).setCurrentItem(1);
        assertTrue(await(() -> showing(detail, 102)));
    }

    @Test
    public void swipeToTheLastPageLoadsTheNextPageOfArticles() {
        final ActivitySADetail detail = openRow(0);
        assertTrue(await(() -> showing(detail, 101)));
        final ViewPager pager = pager(detail);
        // The pager holds the list's first page; a swipe that ends on its last article fetches the next one.
        assertEquals(10, pager.getAdapter().getCount());
        // Jumps straight to index 9, the last of the ten, without a smooth scroll.
        pager.setCurrentItem(9, false);
        assertTrue("next page not loaded", await(() -> pager.getAdapter().getCount() > 10));
        // Whatever the new count, its last index must hold uid 117 from the second page of the
        // stub server's data.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        assertTrue(await(() -> showing(detail, 117)));
    }

    @Test
    public void pageShowsTheArticleHtml() {
        final ActivitySADetail detail = openRow(0);
        assertTrue(await(() -> showing(detail, 101)));
        final FragmentArticleDetailItem page = page(detail);
        // ShadowWebView records the last loadDataWithBaseURL call, so the test reads the HTML and
        // base URL the page passed in, not rendered output.
        ShadowWebView web = shadowOf(page.webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Gabriel-Montpied"));
        // Relative links in the article HTML resolve against the stub server's address.
        assertTrue(web.getLastLoadDataWithBaseURL().baseUrl.startsWith("http://127.0.0.1:8765"));
    }

    @Test
    public void pageShowsThreeRelatedAndFiveCommentsThatOpenTheirScreens() throws Exception {
        final ActivitySADetail detail = openRow(4);
        assertTrue(await(() -> showing(detail, 104)));
        final FragmentArticleDetailItem page = page(detail);
        // Gives the web view a finished load and a 200-pixel content height, as the device's
        // engine would report, before the related and comment blocks are checked.
        render(page.webView, 200);
        // Four related articles and six comments on the server: three and five are shown.
        assertTrue("no related", await(() -> page.relatedArticlesLayout.getChildCount() == 3 && page.commentsLayout.getChildCount() == 5));
        // The count shows the server's total, not the five rows shown, and the all-comments link
        // is visible because more exist than are shown.
        assertEquals("(6)", page.commentsCountView.getText().toString());
        assertEquals(View.VISIBLE, page.allCommentsLayout.getVisibility());
        View second = page.relatedArticlesLayout.getChildAt(1);
        String title = ((TextView) second.findViewById(R.id.ListItem_TextView_Titre)).getText().toString();
        second.performClick();
        final Activity related = Host.next(detail);
        assertEquals(ActivityListArticlesConnexes.class, related.getClass());
        // The tapped row shows its title in upper case, so the related screen's article title is
        // upper-cased with the French locale before comparing.
        assertTrue("related pager not at the tapped article", await(() -> current(related) != null && current(related).titre.toUpperCase(java.util.Locale.FRANCE).equals(title)));

        page.allCommentsLayout.performClick();
        // The comments screen is not built; only its intent's target class and the uid_article
        // extra of 104 are checked.
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityListeCommentaires.class.getName(), comments.getComponent().getClassName());
        assertEquals(104L, comments.getLongExtra("uid_article", 0));
    }

    /**
     * Plays the device's web engine for a page it has loaded: done, with content of the given
     * height, which the web view takes at its next layout pass (through the hooks the engine uses).
     */
    private static void render(final WebView web, final int height) throws Exception {
        // mProvider holds the engine that WebView hands its work to; replacing it reroutes those
        // calls through the proxies below.
        final Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        final Object engine = field.get(web);
        final Object views = engine.getClass().getMethod("getViewDelegate").invoke(engine);
        // PrivateAccess, built for this web view, reaches setMeasuredDimension and super_setFrame,
        // which WebView does not expose publicly.
        final Class<?> access = Class.forName("android.webkit.WebView$PrivateAccess");
        final Object self = access.getConstructor(WebView.class).newInstance(web);
        final Class<?> delegate = Class.forName("android.webkit.WebViewProvider$ViewDelegate");
        final Object laidOut = Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[]{delegate}, (p, m, a) -> {
            switch (m.getName()) {
                case "onMeasure":
                    // Keeps the width the parent offers and forces the height: a spec of exactly
                    // 1080 pixels with height 200 measures 1080 by 200.
                    return access.getMethod("setMeasuredDimension", int.class, int.class).invoke(self, View.MeasureSpec.getSize((Integer) a[0]), height);
                case "setFrame":
                    // Passes the four bounds to View's own setFrame so the view records its
                    // position, and returns that call's result.
                    return access.getMethod("super_setFrame", int.class, int.class, int.class, int.class).invoke(self, a);
                default:
                    // Every other layout call goes to the engine's original delegate unchanged.
                    return m.invoke(views, a);
            }
        });
        final Class<?> provider = Class.forName("android.webkit.WebViewProvider");
        field.set(web, Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[]{provider}, (p, m, a) -> {
            switch (m.getName()) {
                case "getProgress":
                    // 100 reports the load as complete.
                    return 100;
                case "getContentHeight":
                    return height;
                case "getViewDelegate":
                    return laidOut;
                default:
                    return m.invoke(engine, a);
            }
        }));
        // Nothing is measured until a layout pass; requestLayout schedules one, which the next
        // looper idle runs through these hooks.
        web.requestLayout();
    }

    @Test
    public void speedDialSharesTheUrlAndOpensNewComment() {
        final ActivitySADetail detail = openRow(0);
        assertTrue(await(() -> showing(detail, 101)));
        FragmentArticleDetailItem page = page(detail);
        // A share target installed on the device.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "fr.example.partage";
        target.activityInfo.name = "Partage";
        // Registers that target for a text/plain ACTION_SEND, so resolving the share intent finds
        // an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

        // Entry 1 is the share action and entry 0 the new-comment action, as the assertions below
        // show.
        choose(page, 1);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8765/web/articles/101.html"));

        choose(page, 0);
        Intent comment = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityNouveauCommentaire.class.getName(), comment.getComponent().getClassName());
        assertEquals(101L, comment.getLongExtra("uid_article", 0));
    }

    /** Opens the speed dial and taps its entry. */
    private static void choose(FragmentArticleDetailItem page, int entry) {
        // Child 1 is the button that opens the dial and child 0 the group holding its entries, so
        // entry indexes count within that group.
        ViewGroup dial = page.fabSpeedDial;
        dial.getChildAt(1).performClick();
        ((ViewGroup) dial.getChildAt(0)).getChildAt(entry).performClick();
    }

    @Test
    public void textSizeDialogChangesAndKeepsWebViewTextSize() {
        final ActivitySADetail detail = openRow(0);
        assertTrue(await(() -> showing(detail, 101)));
        FragmentArticleDetailItem page = page(detail);
        // Calls the page's handler directly with a fake menu item instead of going through the
        // action bar.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_actionbar_taille_texte));
        // The dialog fragment is added asynchronously under the tag "dialog_texte", so the test
        // waits for it.
        assertTrue(await(() -> detail.getSupportFragmentManager().findFragmentByTag("dialog_texte") != null));
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog_texte")).getDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_textsize)).setProgress(150);
        ((Button) dialog.findViewById(R.id.button_valider)).performClick();
        // The seek bar's progress is not the zoom itself: progress 150 must come out as a text
        // zoom of 160.
        assertTrue(await(() -> page.webView.getSettings().getTextZoom() == 160));

        // The next article opens with the same size.
        pager(detail).setCurrentItem(1);
        assertTrue(await(() -> showing(detail, 102)));
        // The next page's web view, looked up afresh, must open at the same zoom of 160.
        assertEquals(160, page(detail).webView.getSettings().getTextZoom());
    }

    @Test
    public void galleryLinkOpensPhotosSwipedFullScreenAndTapTogglesBars() {
        final ActivitySADetail detail = openRow(0);
        assertTrue(await(() -> showing(detail, 101)));
        FragmentArticleDetailItem page = page(detail);
        // True means the page's WebViewClient consumed the link instead of loading it; index=1
        // asks the gallery to open at its second photo.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "cff://galerie?index=1"));
        final Activity photos = Host.next(detail);
        assertEquals(ActivityPhotosArticles.class, photos.getClass());

        final ViewPager pager = (ViewPager) photos.findViewById(R.id.detail_photo_viewpager);
        assertTrue("no photos", await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: index 1 shows "2/2".
        assertTrue(await(() -> shows(photos, "2/2") && shows(photos, "Le deuxième but clermontois")));
        pager.setCurrentItem(0);
        assertTrue(await(() -> pager.getCurrentItem() == 0 && shows(photos, "Le stade Gabriel-Montpied")));

        // A tap on the photo hides the bars, a second one brings them back.
        final View toolbar = photos.findViewById(R.id.container_toolbar);
        FragmentPhotosItem item = null;
        for (Fragment f : ((FragmentActivity) photos).getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring photo fragments alive; only the one on screen has its
            // user-visible hint set, and the last match wins.
            if (f instanceof FragmentPhotosItem && f.getUserVisibleHint()) {
                item = (FragmentPhotosItem) f;
            }
        }
        assertNotNull(item);
        // Calls the tap handler directly at point 10,10, as the photo view's tap listener would.
        item.onViewTap(item.getView(), 10, 10);
        // The bars are hidden with INVISIBLE, not GONE.
        assertTrue(await(() -> toolbar.getVisibility() == View.INVISIBLE));
        item.onViewTap(item.getView(), 10, 10);
        assertTrue(await(() -> toolbar.getVisibility() == View.VISIBLE));
    }

    private static boolean shows(Activity activity, String text) {
        // Searches the whole window from the decor view, so toolbar titles and captions are found
        // too.
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View v, String text) {
        // Only shown views count, so a caption on a hidden neighbouring page does not match; the
        // text must be equal, not just contained.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first search that stops at the first match.
                if (find(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
