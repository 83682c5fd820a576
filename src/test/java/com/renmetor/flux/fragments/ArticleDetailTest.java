package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renmetor.flux.Host;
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

import server.StubServer;

import static com.renmetor.flux.fragments.ArticleListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article opened from the home list: the detail pager, its page and the photo gallery. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    private StubServer server;
    private ActivitySAArticleList home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        home = ArticleListTest.openHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the home list's row and returns the detail screen it opens. */
    private ActivitySADetail openRow(int position) {
        FragmentSAArticleListItem list = ArticleListTest.tab(home, FragmentSAArticleListItem.class);
        list.getListView().performItemClick(null, position, 0);
        return (ActivitySADetail) Host.next(home);
    }

    static ViewPager pager(Activity detail) {
        return (ViewPager) detail.findViewById(R.id.viewpager_detailarticle);
    }

    /** The page the pager shows. */
    static FragmentArticleDetailItem page(Activity detail) {
        ViewPager pager = pager(detail);
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        Fragment f = ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return f != null && f.getView() != null ? (FragmentArticleDetailItem) f : null;
    }

    static Article current(Activity detail) {
        FragmentArticleDetailItem page = page(detail);
        return page == null ? null : (Article) page.getArguments().getSerializable("arg_article");
    }

    private static boolean showing(Activity detail, long uid) {
        return current(detail) != null && current(detail).uid == uid;
    }

    @Test
    public void rowOpensPagerAtItsArticleAndSwipeShowsNeighbours() {
        final ActivitySADetail detail = openRow(3);
        assertTrue("not at the row's article", await(() -> showing(detail, 103)));
        pager(detail).setCurrentItem(4);
        assertTrue(await(() -> showing(detail, 104)));
        pager(detail).setCurrentItem(1);
        assertTrue(await(() -> showing(detail, 102)));
    }

    @Test
    public void pageShowsTheArticleHtml() {
        final ActivitySADetail detail = openRow(0);
        assertTrue(await(() -> showing(detail, 101)));
        final FragmentArticleDetailItem page = page(detail);
        ShadowWebView web = shadowOf(page.webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Gabriel-Montpied"));
        assertTrue(web.getLastLoadDataWithBaseURL().baseUrl.startsWith("http://127.0.0.1:8765"));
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
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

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
        ViewGroup dial = page.fabSpeedDial;
        dial.getChildAt(1).performClick();
        ((ViewGroup) dial.getChildAt(0)).getChildAt(entry).performClick();
    }

    @Test
    public void textSizeDialogChangesAndKeepsWebViewTextSize() {
        final ActivitySADetail detail = openRow(0);
        assertTrue(await(() -> showing(detail, 101)));
        FragmentArticleDetailItem page = page(detail);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_actionbar_taille_texte));
        assertTrue(await(() -> detail.getSupportFragmentManager().findFragmentByTag("dialog_texte") != null));
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog_texte")).getDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_textsize)).setProgress(150);
        ((Button) dialog.findViewById(R.id.button_valider)).performClick();
        assertTrue(await(() -> page.webView.getSettings().getTextZoom() == 160));

        // The next article opens with the same size.
        pager(detail).setCurrentItem(1);
        assertTrue(await(() -> showing(detail, 102)));
        assertEquals(160, page(detail).webView.getSettings().getTextZoom());
    }

    @Test
    public void galleryLinkOpensPhotosSwipedFullScreenAndTapTogglesBars() {
        final ActivitySADetail detail = openRow(0);
        assertTrue(await(() -> showing(detail, 101)));
        FragmentArticleDetailItem page = page(detail);
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "cff://galerie?index=1"));
        final Activity photos = Host.next(detail);
        assertEquals(ActivityPhotosArticles.class, photos.getClass());

        final ViewPager pager = (ViewPager) photos.findViewById(R.id.detail_photo_viewpager);
        assertTrue("no photos", await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(await(() -> shows(photos, "2/2") && shows(photos, "Le deuxième but clermontois")));
        pager.setCurrentItem(0);
        assertTrue(await(() -> pager.getCurrentItem() == 0 && shows(photos, "Le stade Gabriel-Montpied")));

        // A tap on the photo hides the bars, a second one brings them back.
        final View toolbar = photos.findViewById(R.id.container_toolbar);
        FragmentPhotosItem item = null;
        for (Fragment f : ((FragmentActivity) photos).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentPhotosItem && f.getUserVisibleHint()) {
                item = (FragmentPhotosItem) f;
            }
        }
        assertNotNull(item);
        item.onViewTap(item.getView(), 10, 10);
        assertTrue(await(() -> toolbar.getVisibility() == View.INVISIBLE));
        item.onViewTap(item.getView(), 10, 10);
        assertTrue(await(() -> toolbar.getVisibility() == View.VISIBLE));
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
