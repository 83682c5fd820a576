/*
 * Maps a single Article to and from database rows. toContentValues writes its fields under column
 * keys, loadFromCursor rebuilds a fresh Article from the cursor's current row, and compareArticles
 * orders two articles field by field. The same column keys are used in both directions, including
 * "oasPage", which maps to the oasArticle field. The usual call chain is new
 * ArticleDecorator().loadFromCursor(cursor).getArticle(), as the detail fragment does. compareTo
 * takes a bare Article, not another decorator.
 */
package com.renmetor.flux.decorator;

import android.content.ContentValues;
import android.database.Cursor;

import com.renmetor.flux.model.Article;
import com.crashlytics.android.Crashlytics;

/**
 * Decorator de article qui permet de les transformer en {@link android.content.ContentValues} et de les comparer
 */
public class ArticleDecorator implements EntityDecorator<Article>
{

    //--------------Attributes--------------//
    private Article article;


    //--------------Constructors--------------//
    public ArticleDecorator(){}
    public ArticleDecorator(Article article){
        this.article = article;
    }

    //--------------Getters Setters--------------//
    public Article getArticle(){
        return this.article;
    }

    //--------------Conversions in ContentValues--------------//
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        // With no article held, the values come back empty rather than throwing.
        if(this.article != null){
            values.put("chapo", this.article.chapo);
            values.put("code_insee_commune",this.article.codeInseeCommune);
            values.put("contenu", this.article.contenu);
            values.put("date_publication", this.article.datePublication);
            values.put("image_url", this.article.imageURL);
            values.put("lu", this.article.lu);
            values.put("nb_commentaires", this.article.nbCommentaires);
            values.put("oasPage", this.article.oasArticle);
            values.put("share_text", this.article.shareText);
            values.put("share_url", this.article.shareURL);
            values.put("titre", this.article.titre);
            // A type of -1 leaves the "type" key out of the values, so an update built from them
            // would not touch that column.
            if (this.article.type != -1)
            {
                values.put("type", this.article.type);
            }
            values.put("uid", this.article.uid);
        }
        return values;
    }

    //--------------Loading from Cursor--------------//
    public ArticleDecorator loadFromCursor(Cursor cursor){
        int index;
        // A new Article is created on every call, even when the cursor is null or closed. After
        // this method getArticle never returns null, and any previously held article is replaced.
        this.article = new Article();
        if(cursor != null && !cursor.isClosed())
        {
        	// An OutOfMemoryError while reading is logged to Crashlytics and swallowed. Fields
        	// read before it keep their values and the rest keep the Article defaults.
        	try {

                // Only the cursor's current row is read, so the caller must position it first.
                // getColumnIndex returns -1 for a column missing from the projection, so each
                // absent column leaves its field at the default.
                index = cursor.getColumnIndex("chapo");
                if (index != -1) {
                    this.article.chapo = cursor.getString(index);
                }
                index = cursor.getColumnIndex("code_insee_commune");
                if (index != -1) {
                    this.article.codeInseeCommune = cursor.getString(index);
                }
                index = cursor.getColumnIndex("contenu");
                if (index != -1) {
                    this.article.contenu = cursor.getString(index);
                }
                index = cursor.getColumnIndex("date_publication");
                if (index != -1) {
                    this.article.datePublication = cursor.getLong(index);
                }
                index = cursor.getColumnIndex("image_url");
                if (index != -1) {
                    this.article.imageURL = cursor.getString(index);
                }
                index = cursor.getColumnIndex("lu");
                if (index != -1) {
                    // Only a stored value of exactly 1 reads as true; 0 or 2, for example, read as
                    // false.
                    this.article.lu = cursor.getInt(index) == 1;
                }
                index = cursor.getColumnIndex("nb_commentaires");
                if (index != -1) {
                    this.article.nbCommentaires = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("oasPage");
                if (index != -1) {
                    this.article.oasArticle = cursor.getString(index);
                }
                index = cursor.getColumnIndex("share_text");
                if (index != -1) {
                    this.article.shareText = cursor.getString(index);
                }
                index = cursor.getColumnIndex("share_url");
                if (index != -1) {
                    this.article.shareURL = cursor.getString(index);
                }
                index = cursor.getColumnIndex("titre");
                if (index != -1) {
                    this.article.titre = cursor.getString(index);
                }
                index = cursor.getColumnIndex("type");
                if (index != -1) {
                    this.article.type = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("uid");
                if (index != -1) {
                    this.article.uid = cursor.getLong(index);
                }

            }catch(OutOfMemoryError error) {
                Crashlytics.logException(error);
            }
        }
        return this;
    }



    //--------------Comparisons--------------//
    public int compareArticles(Article article2)
    {
        // Keys are compared in the order chapo, contenu, type, uid, datePublication, titre, and
        // the first non-zero result wins. For example, equal chapo with contenu "a" against "b"
        // gives a negative result without looking further. String keys use String.compareTo, so
        // they are case-sensitive and must be non-null on both articles.
        int result = this.article.chapo.compareTo(article2.chapo);
        if(result == 0){
            result = this.article.contenu.compareTo(article2.contenu);
        }
        if(result == 0){
            // Numeric keys are boxed to Long and compared with Long.compareTo, which returns -1, 0
            // or 1.
            result = Long.valueOf(this.article.type).compareTo(article2.type);
        }
        if(result == 0){
            result = Long.valueOf(this.article.uid).compareTo(article2.uid);
        }
        if(result == 0){
            result = Long.valueOf(this.article.datePublication).compareTo(article2.datePublication);
        }
        if (result == 0){
            result = this.article.titre.compareTo(article2.titre);
        }

        return result;
    }

    @Override
    public int compareTo(Object that){
        // The argument is cast to Article, so passing an ArticleDecorator or anything else throws
        // ClassCastException.
        return this.compareArticles((Article) that);
    }
}
