/*
 * Posts a reader comment on an article as a queued job. The constructor fixes every field.
 * runQuery signs the email and text with a timestamped hash and sends them through ApiManager.
 * equals, hashCode and compareTo let the queue tell jobs apart. A refused response or a network
 * error leaves runQuery as an IllegalStateException, so returning 0 always means the comment was
 * accepted.
 */
package com.renmetor.flux.rest.queries;

import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.api.ApiManager;

import java.io.IOException;

public class QueryPostCommentaire extends AbstractQuery implements Comparable {

    private static final String TAG = QueryPostCommentaire.class.getSimpleName();

    public final String email;
    public final String texte;
    public final String pseudo;
    public final long articleId;

    // Used to handle equality of the job
    private final String sectionUid;
    public final String contentLength;

    /**
     * The raw Comparable means the argument is cast, so comparing with any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareComments((QueryPostCommentaire) another);
    }

    public QueryPostCommentaire(String sectionUid, String contentLength, long articleId, String email, String pseudo, String texte, String errorMessage) {
        super(Priority.MID, errorMessage);
        this.email = email;
        this.texte = texte;
        this.pseudo = pseudo;
        this.articleId = articleId;
        this.sectionUid = sectionUid;
        this.contentLength = contentLength;
    }

    @Override
    protected int runQuery(ApiManager apiManager) {
        // Seconds since the epoch: 1,700,000,000,123 ms becomes 1,700,000,000, and this value is
        // mixed into the key below.
        long timestamp = System.currentTimeMillis() / 1000;
        // The email and text are merged by insertLengthAtMiddle and digested with SHA-256.
        // buildHashedKey then combines that digest with the timestamp.
        String hash = QueryFactory.buildHashedKey(QueryFactory.sha256Hex(QueryFactory.insertLengthAtMiddle(email, texte)), timestamp);

        try {
            // a refused post is the query's failure too: the comment was not stored
            if (!apiManager.postComment(articleId, contentLength, hash, email, pseudo, texte, articleId).execute().isSuccessful()) {
                throw new IllegalStateException("comment refused");
            }
        } catch (IOException e) {
            // a network failure is the query's failure: the comment was not sent
            throw new IllegalStateException(e);
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QueryPostCommentaire that = (QueryPostCommentaire) o;

        // Equal only when all six fields match, with null matching null, so the same text sent to
        // another section or with another contentLength is a distinct job.
        return articleId == that.articleId && !(email != null ? !email.equals(that
                .email) : that.email != null) && !(pseudo != null ? !pseudo.equals(that
                .pseudo) : that.pseudo != null) && !(texte != null ? !texte.equals(that
                .texte) : that.texte != null) && !(sectionUid != null ? !sectionUid.equals(that
                .sectionUid) : that.sectionUid != null) && !(contentLength != null ? !contentLength
                .equals(that.contentLength) : that.contentLength != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals, so equal jobs share a hash. The high and low
        // halves of articleId are folded together with XOR.
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + (pseudo != null ? pseudo.hashCode() : 0);
        result = 31 * result + (texte != null ? texte.hashCode() : 0);
        result = 31 * result + (int) (articleId ^ (articleId >>> 32));
        result = 31 * result + (sectionUid != null ? sectionUid.hashCode() : 0);
        result = 31 * result + (contentLength != null ? contentLength.hashCode() : 0);
        return result;
    }

    /**
     * Orders by email, then pseudo, then texte, ignoring the other three fields, so two posts can
     * compare as 0 yet be unequal. email, pseudo and texte must be non-null here.
     */
    public int compareComments(QueryPostCommentaire another) {
        int comparePseudo = email.compareTo(another.email);
        if (comparePseudo == 0) {
            comparePseudo = pseudo.compareTo(another.pseudo);
        }

        if (comparePseudo == 0) {
            return texte.compareTo(another.texte);
        } else {
            return comparePseudo;
        }
    }
}
