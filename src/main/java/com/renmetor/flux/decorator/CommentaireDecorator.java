/*
 * Writes a Commentaire's fields into ContentValues under their column keys and orders two comments
 * field by field. compareTo expects a bare Commentaire and casts to it.
 */
package com.renmetor.flux.decorator;

import android.content.ContentValues;

import com.renmetor.flux.model.Commentaire;

/**
 * Décorateur de commentaires
 */
public class CommentaireDecorator implements EntityDecorator<Commentaire>
{

    //------------- Attributes -------------//
    private Commentaire commentaire;


    //------------- Constructor -------------//
    public CommentaireDecorator()
    {
    }

    public CommentaireDecorator(Commentaire commentaire)
    {
        this.commentaire = commentaire;
    }

    //------------- Conversions -------------//
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        // Without a held comment the values come back empty.
        if (this.commentaire != null)
        {
            values.put("uid", this.commentaire.uid);
            values.put("contenu", this.commentaire.contenu);
            values.put("date_publication", this.commentaire.datePublication);
            values.put("uid_article", this.commentaire.uidArticle);
            values.put("utilisateur", this.commentaire.utilisateur);
        }
        return values;
    }

    //------------- Comparisons -------------//
    public int compareCommentaires(Commentaire commentaire2)
    {
        // Keys are compared in the order uid, contenu, utilisateur, datePublication, uidArticle,
        // and the first non-zero comparison decides. Two comments with different uids therefore
        // never reach the text comparison. String keys must be non-null on both sides.
        int result = Long.valueOf(this.commentaire.uid).compareTo(commentaire2.uid);
        if (result == 0)
        {
            result = this.commentaire.contenu.compareTo(commentaire2.contenu);
        }
        if (result == 0)
        {
            result = this.commentaire.utilisateur.compareTo(commentaire2.utilisateur);
        }
        if (result == 0)
        {
            result = Long.valueOf(this.commentaire.datePublication).compareTo(commentaire2.datePublication);
        }
        if (result == 0)
        {
            result = Long.valueOf(this.commentaire.uidArticle).compareTo(commentaire2.uidArticle);
        }
        return result;
    }

    @Override
    public int compareTo(Object that)
    {
        // Passing anything but a Commentaire throws ClassCastException.
        return this.compareCommentaires((Commentaire) that);
    }
}
