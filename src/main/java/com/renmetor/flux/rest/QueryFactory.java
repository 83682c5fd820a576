/*
 * Turns UI requests into query objects and starts them through ServiceQueryExecutor. It keeps a
 * list of queries in flight so that a query equal to one already in flight is not started twice.
 * The singleton subscribes to EventsManager on creation; when an EventQueryFinished arrives, its
 * query leaves the list, which lets the same request run again. Each fetch method ignores a null
 * Context and gives the query a localized default error message. Static helpers build SHA-256 hex
 * keys and splice a length into a string.
 */
package com.renmetor.flux.rest;

import android.content.Context;

import com.renmetor.flux.rest.events.EventQueryFinished;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.rest.queries.AbstractQuery;
import com.renmetor.flux.rest.queries.QueryGetArticle;
import com.renmetor.flux.rest.queries.QueryGetArticleSearch;
import com.renmetor.flux.rest.queries.QueryGetArticles;
import com.renmetor.flux.rest.queries.QueryGetArticlesCommunes;
import com.renmetor.flux.rest.queries.QueryGetBreakingNews;
import com.renmetor.flux.rest.queries.QueryGetBreakingNewsCommunes;
import com.renmetor.flux.rest.queries.QueryGetCommentaires;
import com.renmetor.flux.rest.queries.QueryGetPhotos;
import com.renmetor.flux.rest.queries.QueryGetSelfies;
import com.renmetor.flux.rest.queries.QueryGetVideos;
import com.renmetor.flux.rest.queries.QueryPostCommentaire;
import com.renmetor.flux.services.ServiceQueryExecutor;
import com.renmetor.sportsauvergne.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryFactory implements EventsManager.EventSubscriberBase {

    private static final String TAG = QueryFactory.class.getSimpleName();

    private static volatile QueryFactory instance;

    /**
     * A synchronized wrapper, so single add, remove and contains calls from different threads do
     * not corrupt the list; membership relies on the queries' equals.
     */
    private final List<AbstractQuery> pendingQueries;
    /**
     * Lower-case hex digits, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    private QueryFactory() {
        this.pendingQueries = Collections.synchronizedList(new ArrayList<>());
        // Subscribing here lets finished events reach this instance from the moment it is created.
        EventsManager.subscribe(this);
    }

    public static QueryFactory getInstance() {
        if (instance == null) {
            synchronized (QueryFactory.class) {
                if (instance == null) {
                    instance = new QueryFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Once unsubscribed, finished events are no longer handled here, so queries still listed stay
     * pending and equal requests are refused.
     */
    public void unsubscribe() {
        EventsManager.unsubscribe(this);
    }

    public void fetchArticles(Context context, String uidSection, int start, int nombre) {
        if (context != null) {
            enqueueQuery(context, new QueryGetArticles(
                    uidSection,
                    start,
                    nombre,
                    context.getString(R.string.query_get_articles_default_error_message)
            ));
        }
    }

    public void fetchSelfies(Context context, String uidSection, int start, int nombre) {
        if (context != null) {
            enqueueQuery(context, new QueryGetSelfies(
                    uidSection,
                    start,
                    nombre,
                    context.getString(R.string.query_get_selfies_default_error_message)
            ));
        }
    }

    public void searchArticles(Context context, String search,
                               String uidPage, String uidSections, int start, int nombre) {
        if (context != null) {
            enqueueQuery(context, new QueryGetArticleSearch(
                    search,
                    uidPage,
                    uidSections,
                    start,
                    nombre,
                    context.getString(R.string.query_get_articles_default_error_message)
            ));
        }
    }

    public void fetchComments(Context context, long idArticle, int start, int nombre) {
        if (context != null) {
            enqueueQuery(context, new QueryGetCommentaires(
                    idArticle,
                    start,
                    nombre,
                    context.getString(R.string.query_get_commentaires_default_error_message)
            ));
        }
    }

    public void fetchArticle(Context context, long uid, String uuid) {
        if (context != null) {
            enqueueQuery(context, new QueryGetArticle(
                    uid,
                    uuid,
                    context.getString(R.string.query_get_article_default_error_message)
            ));
        }
    }

    public void postComment(Context context, long uidArticle, String auteur,
                            String mail, String contenu) {
        if (context != null) {
            // Joins three fields as label:value pairs separated by &, with labels taken from
            // string resources; only the resulting length is passed on. For example, with
            // 4-character labels, author Al, mail a@b and content hi, the length is
            // (4+1+2)+1+(4+1+3)+1+(4+1+2) = 24, sent as "24".
            StringBuilder chaine_a_crypter = new StringBuilder();
            chaine_a_crypter.append(context.getString(R.string.utilisateur))
                    .append(":").append(auteur);
            chaine_a_crypter.append("&").append(context.getString(R.string.mail))
                    .append(":").append(mail);
            chaine_a_crypter.append("&").append(context.getString(R.string.contenu))
                    .append(":").append(contenu);
            enqueueQuery(context, new QueryPostCommentaire(
                    "",
                    String.valueOf(chaine_a_crypter.length()),
                    uidArticle,
                    auteur,
                    mail,
                    contenu,
                    context.getString(R.string.query_post_commentaire_default_error_message)
            ));
        }
    }

    public void fetchBreakingNews(Context context, String uuid, int start, int nombre) {
        if (context != null) {
            enqueueQuery(context, new QueryGetBreakingNews(
                    uuid,
                    start,
                    nombre,
                    context.getString(R.string.query_get_article_default_error_message)
            ));
        }
    }

    public void fetchCommunesArticles(Context context, String indexCommune, int start, int nombre) {
        if (context != null) {
            enqueueQuery(context, new QueryGetArticlesCommunes(
                    indexCommune,
                    start,
                    nombre,
                    context.getString(R.string.query_get_articles_default_error_message)
            ));
        }
    }

    public void fetchBreakingNewsCommunes(Context context, String uidSection) {
        if (context != null) {
            enqueueQuery(context, new QueryGetBreakingNewsCommunes(
                    uidSection,
                    context.getString(R.string.query_get_article_default_error_message)
            ));
        }
    }

    public void fetchVideos(Context context, int start, int nombre) {
        if (context != null) {
            enqueueQuery(context, new QueryGetVideos(
                    start,
                    nombre,
                    context.getString(R.string.query_get_videos_default_error_message)
            ));
        }
    }

    public void fetchPhotos(Context context, String indexCommune, int start, int nombre) {
        if (context != null) {
            enqueueQuery(context, new QueryGetPhotos(
                    start,
                    nombre,
                    indexCommune,
                    context.getString(R.string.query_get_videos_default_error_message)
            ));
        }
    }

    /**
     * Receives every event type from EventsManager and forwards only EventQueryFinished to the
     * typed overload below.
     */
    @Override
    public void onEvent(EventsManager.Event event) {
        if (event instanceof EventQueryFinished) {
            onEvent((EventQueryFinished) event);
        }
    }

    /**
     * Removes the finished query if it is listed; the isPending check makes an unknown or repeated
     * finish a no-op.
     */
    public void onEvent(EventQueryFinished event) {
        if ((event != null)
                && (event.query != null)
                && (pendingQueries != null)
                && (!pendingQueries.isEmpty())
                && (isPending(event.query))) {
            pendingQueries.remove(event.query);
        }
    }

    /**
     * A query equal to one already pending is dropped without starting a service call, so a second
     * identical request made before the first finishes does nothing. The query is listed before it
     * is started, so it already counts as pending while execution begins.
     */
    private void enqueueQuery(Context context, AbstractQuery query) {
        if ((context != null) && (query != null) && (pendingQueries != null) && (!isPending(query))) {
            pendingQueries.add(query);
            ServiceQueryExecutor.startQuery(context, query);
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean isPending(AbstractQuery query) {
        return pendingQueries.contains(query);
    }

    /**
     * Splits value at length/2, rounding down, and inserts the decimal length of original there.
     * Value abcd with original xyz gives middle 2 and the result ab3cd; value abc gives middle 1
     * and the result a3bc.
     */
    public static String insertLengthAtMiddle(String value, String original) {
        int middle = value.length() / 2;
        return new StringBuffer()
                .append(value.substring(0, middle))
                .append(original.length())
                .append(value.substring(middle))
                .toString();
    }

    /**
     * Hashes the text of key followed by time, then appends the time in clear after a colon. Key k
     * with time 5 hashes "k5" and yields the 64-character hash followed by ":5". A null time
     * appears as the text null in both places.
     */
    public static String buildHashedKey(String key, Long time) {
        return sha256Hex(key + time) + ":" + time;
    }

    /**
     * Returns the lowercase hex SHA-256 of the input's UTF-8 bytes, always 64 characters. It
     * returns null after printing the stack trace if the algorithm or charset is unavailable.
     */
    public static String sha256Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes("UTF8"));
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each byte as two hex characters, high nibble first, so the output is twice the input
     * length; an empty array gives an empty string.
     */
    public static String toHex(byte[] data) {
        final int nbBytes = data.length;
        final char[] out = new char[nbBytes << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < nbBytes; i++) {
            // Masking with 0xF0 before the unsigned shift stops a negative byte from
            // sign-extending. Byte 0xAF (-81) masks to 0xA0 and shifts to 10, giving 'a'; masking
            // with 0x0F then gives 'f'.
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return new String(out);
    }

}
