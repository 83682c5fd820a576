/*
 * Retrofit description of the app's HTTP endpoints. Each method returns a Call that sends nothing
 * until it is executed or enqueued; the query jobs call execute(). The paths begin with "/", so
 * Retrofit resolves them against the host of the base URL and drops any path the base URL has.
 * Query parameters given as null are left out of the URL, while the int limit and offset are
 * always sent. The two POST methods form-encode their fields and pass the key in the MobileAppAuth
 * header.
 */
package com.renmetor.flux.rest.api;

import com.renmetor.flux.model.Articles;
import com.renmetor.flux.model.Commentaires;
import com.renmetor.flux.model.Videos;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiManager {

	/*
	 * CONTRIBUTION
	 */

	@FormUrlEncoded
	@POST("/contribution/post")
	Call<String> postContribution (@Header("MobileAppAuth") String apiKey,
								   @Field("nom") String nom,
								   @Field("prenom") String prenom,
								   @Field("email") String email,
								   @Field("lieu") String lieu,
								   @Field("description") String description,
								   @Field("uploadfilename") String uploadfilename,
								   @Field("uploadtype") String uploadtype,
								   @Field("site") String site);

	/*
	 * LIVE APIs
	 */

	@GET("/mobileapp/articles")
	Call<Articles> getArticles (@Query("uids_sections") String uidsSections,
								@Query("limit") int limit,
								@Query("offset") int offset);

	/**
	 * Fetches one article; QueryGetArticle passes null sections to leave uids_sections out.
	 */
	@GET("/mobileapp/articles/{uid_article}")
	Call<Articles> getArticle (@Path("uid_article") long uidArticle,
							   @Query("uids_sections") String uidsSections);

	/**
	 * Pages through one article's comments with limit and offset.
	 */
	@GET("/mobileapp/articles/{uid_article}/commentaires")
	Call<Commentaires> getComments (@Path("uid_article") long uidArticle,
							   @Query("limit") int limit,
							   @Query("offset") int offset);

	/**
	 * Builds the same request as getArticles, with identical parameters.
	 */
	@GET("/mobileapp/articles")
	Call<Articles> getArticlesPage (@Query("uids_sections") String uidsSections,
									@Query("limit") int limit,
									@Query("offset") int offset);

	/**
	 * Photos come back in the same Articles shape as articles.
	 */
	@GET("/mobileapp/photos")
	Call<Articles> getPhotos (@Query("uids_sections") String uidsSections,
							  @Query("limit") int limit,
							  @Query("offset") int offset);

	@GET("/mobileapp/videos")
	Call<Videos> getVideos (@Query("limit") int limit,
							@Query("offset") int offset);

	@GET("/mobileapp/breaking_news")
	Call<Articles> getBreakingNews (@Query("code_insee") String codeInsee);

    /**
     * Same path as getBreakingNews, but filtered by sections and paged rather than by code_insee.
     */
    @GET("/mobileapp/breaking_news")
    Call<Articles> getBreakingNewsBySections (@Query("uids_sections") String uidsSections,
                                              @Query("limit") int limit,
                                              @Query("offset") int offset);

    @GET("/mobileapp/articles")
    Call<Articles> getArticlesByInsee (@Query("code_insee") String codeInsee,
                                       @Query("limit") int limit,
                                       @Query("offset") int offset);

	/**
	 * QueryGetArticleSearch uses this, and each of the three strings is omitted when null.
	 */
	@GET("/mobileapp/recherche")
	Call<Articles> searchArticles (@Query("search") String search,
								   @Query("uid_page") String uidPage,
								   @Query("uids_sections") String uidsSections,
								   @Query("limit") int limit,
								   @Query("offset") int offset);

    /**
     * The caller supplies the Content-Length header value as a string, and uidObject travels in
     * the form body alongside the uid already in the path.
     */
    @FormUrlEncoded
    @POST("/mobileapp/articles/{uid_article}/commentaires")
    Call<ResponseBody> postComment (@Path("uid_article") long uidArticle,
                                    @Header("Content-Length") String contentLength,
                                    @Header("MobileAppAuth") String apiKey,
                                    @Field("pseudo") String pseudo,
                                    @Field("email") String email,
                                    @Field("texte") String texte,
                                    @Field("uidObject") long uidObject);

//	POST /mobileapp/articles/<uid_article>/commentaires avec
//	pseudo, email, texte le contenu du commentaire et uidObject étant le uid de l'article.

}
