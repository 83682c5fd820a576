/*
 * Tests the comments list with its paging, pull-to-refresh and retry after a failure, and the
 * new-comment form, all against a StubServer on the loopback address. The test seeds data over
 * plain HttpURLConnection with postAsOtherReader and reads the count back with served, so what the
 * app shows can be compared with what the server holds. setUp re-subscribes QueryFactory to the
 * event bus and turns on real view animations; tearDown turns the animations off before stopping
 * the server. pull imitates a drag with touch events, then draws the layout frame by frame so the
 * refresh animation can finish and start the reload.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityDetailPush;
import com.renmetor.flux.activities.ActivityListeCommentaires;
import com.renmetor.flux.activities.ActivityNouveauCommentaire;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.sportsauvergne.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reading an article's comments and posting one, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Loopback address with the same fixed port StubServer starts on; only the test's own requests
     * use it.
     */
    private static final String BASE = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Robolectric ends every test with Application.onTerminate, which unsubscribes QueryFactory
        // for good; without it, finished queries stay pending and an equal one is never sent again.
        if (!EventBus.getDefault().isRegistered(QueryFactory.getInstance())) {
            EventsManager.subscribe(QueryFactory.getInstance());
        }
        // The pull-to-refresh spinner reports its end through the view, as on a device.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealViewAnimations(false);
        server.stop();
    }

    private static boolean await(BooleanSupplier done) {
        // Polls through Host.await with a limit of 15000.
        return Host.await(done, 15000);
    }

    /** Another reader posts a comment, with the header the app computes. */
    private static void postAsOtherReader(long article, String pseudo, String texte) throws Exception {
        // Current time in whole seconds; 12345 ms becomes 12.
        long ts = System.currentTimeMillis() / 1000;
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/mobileapp/articles/" + article + "/commentaires").openConnection();
        c.setDoOutput(true);
        // Built with the same QueryFactory helpers in the same order as the app: the pseudo and
        // text are combined by insertLengthAtMiddle, hashed with sha256Hex, then passed to
        // buildHashedKey with the timestamp.
        c.setRequestProperty("MobileAppAuth", QueryFactory.buildHashedKey(QueryFactory.sha256Hex(QueryFactory.insertLengthAtMiddle(pseudo, texte)), ts));
        try (OutputStream out = c.getOutputStream()) {
            // Form-encoded body with an empty email; URLEncoder turns accented text and spaces
            // into escapes.
            out.write(("pseudo=" + URLEncoder.encode(pseudo, "UTF-8") + "&email=&texte=" + URLEncoder.encode(texte, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The body is already written, so getResponseCode completes the request; any status other
        // than 201 fails the test.
        assertEquals(201, c.getResponseCode());
    }

    /** Number of comments the server holds for the article. */
    private static int served(long article) throws Exception {
        // limit=100 fetches every comment in one page, so the count is not cut off at the app's
        // page size.
        try (InputStream in = new URL(BASE + "/mobileapp/articles/" + article + "/commentaires?limit=100&offset=0").openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Counts the "uid" keys by splitting the body: a body with three comments splits into
            // four parts, giving 4 - 1 = 3; this assumes each comment carries exactly one uid key.
            return body.split("\"uid\":").length - 1;
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given text.
     */
    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int rows(ListView list) {
        // Footer views are subtracted, so a list of 10 comments with one footer has an adapter
        // count of 11 and 10 rows; with no adapter the result is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** A user pulling the list down; the spinner is drawn until its animation ends and the refresh starts. */
    private static void pull(SwipeRefreshLayout swipe) {
        // Runs pending main-thread work first, so layout is settled before the touch events.
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Nineteen moves from y 60 to 600 in steps of 30 drag the list 550 pixels below the down
        // point at 50.
        for (int y = 60; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // The bitmap matches the layout's size, so the layout must already have a nonzero width
        // and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        // View's private mAttachInfo holds the drawing time that animations read while the view
        // draws.
        Object attachInfo = ReflectionHelpers.getField(swipe, "mAttachInfo");
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Each frame's drawing time is set to the current uptime, so the spinner animation
            // moves on by the 50 ms just idled; 20 rounds cover about a second.
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            swipe.draw(canvas);
        }
    }

    private static Activity openArticle(long uid) {
        // Opens the article through the push detail screen, which takes its uid from
        // "uid_article_push".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailPush.class);
        intent.putExtra("uid_article_push", uid);
        return Robolectric.buildActivity(ActivityDetailPush.class, intent).setup().get();
    }

    @Test
    public void allCommentsListsServerCommentsPagedAndRefreshed() throws Exception {
        // Twelve comments are posted so that the list needs more than one page.
        for (int i = 1; i <= 12; i++) {
            postAsOtherReader(103, "Lecteur" + i, "Commentaire " + i);
        }
        Activity detail = openArticle(103);
        // The web view never reports a content height here, so the detail keeps its comment block
        // hidden; its "all comments" link is clicked as it is.
        detail.findViewById(R.id.realtivelayout_tous_les_commentaires).performClick();

        Activity comments = Host.next(detail);
        assertEquals(ActivityListeCommentaires.class, comments.getClass());
        final ListView list = (ListView) comments.findViewById(android.R.id.list);
        // The first page holds 10 rows.
        assertTrue("got " + rows(list), await(() -> rows(list) == 10));
        // The next page loads once the end of the list shows.
        list.setSelection(9);
        // Thirteen rows, one more than the 12 posted, means the second page was appended.
        assertTrue("got " + rows(list), await(() -> rows(list) == 13));

        // Posted after the list has loaded, so it can only appear through the refresh.
        postAsOtherReader(103, "Tardif", "Arrivé après");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) comments.findViewById(R.id.ListContent_SwipeRefreshLayout);
        // Scrolls back to the top, because SwipeRefreshLayout only starts a pull when its list
        // cannot scroll up.
        list.setSelection(0);
        pull(swipe);
        assertTrue("refresh did not reload", await(() -> rows(list) == 14));
        assertTrue(showsText(list, "Arrivé après"));
        // The spinner must have stopped once the reload finished.
        assertFalse(swipe.isRefreshing());

        comments.findViewById(R.id.commantaires_fab).performClick();
        assertEquals(ActivityNouveauCommentaire.class, Host.next(comments).getClass());
    }

    /** A next page and a refresh that both fail leave the retry on the page that failed. */
    @Test
    public void retryAfterFailedPageAndRefreshAsksForThatPage() throws Exception {
        for (int i = 1; i <= 12; i++) {
            postAsOtherReader(103, "Lecteur" + i, "Commentaire " + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityListeCommentaires.class)
                .putExtra("uid_article", 103L).putExtra("titre_article", "Article");
        FragmentActivity comments = Robolectric.buildActivity(ActivityListeCommentaires.class, intent).setup().get();
        final ListView list = (ListView) comments.findViewById(android.R.id.list);
        assertTrue(await(() -> rows(list) == 10));

        // With the server down, both the next page and the refresh below fail.
        server.stop();
        // Showing the end of the list asks for the next page; idling the looper lets that request
        // be sent.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        list.setSelection(0);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) comments.findViewById(R.id.ListContent_SwipeRefreshLayout);
        pull(swipe);
        // The refresh must end even though it failed.
        assertTrue(await(() -> !swipe.isRefreshing()));
        Host.until(() -> false, 1000);

        // A new server is started on the same port, and the 12 comments are posted to it again.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        for (int i = 1; i <= 12; i++) {
            postAsOtherReader(103, "Lecteur" + i, "Commentaire " + i);
        }
        ((FragmentCommentaires) comments.getSupportFragmentManager().findFragmentById(R.id.layout_container)).errorButton.performClick();
        // Thirteen rows means the retry fetched the next page after the first 10; asking for the
        // first page again would leave 10 rows.
        assertTrue("got " + rows(list), await(() -> rows(list) == 13));
    }

    @Test
    public void validCommentIsSentAndListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityListeCommentaires.class)
                .putExtra("uid_article", 101L).putExtra("titre_article", "Clermont Foot s'impose face à Grenoble");
        ActivityController<ActivityListeCommentaires> listController = Robolectric.buildActivity(ActivityListeCommentaires.class, intent).setup();
        Activity comments = listController.get();
        final ListView list = (ListView) comments.findViewById(android.R.id.list);
        // Article 101 already has two comments on the server.
        assertTrue(await(() -> rows(list) == 2));

        comments.findViewById(R.id.commantaires_fab).performClick();
        final Activity form = Host.next(comments);
        // The list is paused and stopped while the form covers it.
        listController.pause().stop();
        ((TextView) form.findViewById(R.id.edittext_nom_nouveau_commentaire)).setText("Marie");
        ((TextView) form.findViewById(R.id.edittext_mail_nouveau_commentaire)).setText("marie@example.fr");
        ((TextView) form.findViewById(R.id.edittext_contenu_nouveau_commentaire)).setText("Bravo les Clermontois");
        form.findViewById(R.id.button_envoyer_nouveau_commentaire).performClick();
        // The form closes right after sending, before the server has answered.
        assertTrue(form.isFinishing());
        final String sent = comments.getString(R.string.commentaire_envoye);
        // The confirmation toast is the sign that the server accepted the comment.
        assertTrue("no message", await(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        // The server now holds the two earlier comments plus the new one.
        assertEquals(3, served(101));

        listController.restart().resume();
        // After coming back, the list is pulled so that it fetches the new comment.
        pull((SwipeRefreshLayout) comments.findViewById(R.id.ListContent_SwipeRefreshLayout));
        assertTrue(await(() -> rows(list) == 3));
        assertTrue(showsText(list, "Bravo les Clermontois"));
    }

    @Test
    public void invalidFormSendsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNouveauCommentaire.class)
                .putExtra("uid_article", 101L).putExtra("titre_article", "Clermont Foot s'impose face à Grenoble");
        final Activity form = Robolectric.buildActivity(ActivityNouveauCommentaire.class, intent).setup().get();
        View send = form.findViewById(R.id.button_envoyer_nouveau_commentaire);
        ((TextView) form.findViewById(R.id.edittext_contenu_nouveau_commentaire)).setText("Bravo");
        // Without a name the form cannot be sent.
        assertFalse(send.isEnabled());

        ((TextView) form.findViewById(R.id.edittext_nom_nouveau_commentaire)).setText("Marie");
        ((TextView) form.findViewById(R.id.edittext_mail_nouveau_commentaire)).setText("marie@");
        // Once a name is given the button is enabled even though the email is malformed; the email
        // is only checked on click.
        assertTrue(send.isEnabled());
        send.performClick();
        final String error = form.getString(R.string.mail_incorrect);
        // The error text may appear anywhere in the window, so the whole decor view is searched.
        assertTrue("no error shown", await(() -> showsText(form.getWindow().getDecorView(), error)));
        assertFalse(form.isFinishing());
        // Waits so that a request sent by mistake would have time to reach the server before the
        // count is checked.
        Host.until(() -> false, 1000);
        assertEquals(2, served(101));
    }
}
