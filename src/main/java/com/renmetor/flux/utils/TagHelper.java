/*
 * Sends analytics hits for screens and user actions to XITI through ATParams, to Weborama as
 * pings, and to the Google Analytics Tracker held by CFApplication. Page methods build an ATParams
 * with a page name, often a section or commune name plus a fixed suffix, may attach JSON-encoded
 * details, pass it to sendTag, then send a GA event. Some action methods send only the GA event.
 * The XITI tag and Weborama plugin are static and created on first use, so every call shares them
 * for the life of the process. Public methods take no Context and use the application instance
 * instead.
 */
package com.renmetor.flux.utils;

import ad.nugg.android.NuggAdPrediction;

import android.content.Context;

import com.at.ATParams;
import com.at.ATTag;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.model.Commune;
import com.renmetor.sportsauvergne.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weborama.tracking.WeboramaTrackingPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tag helper
 * 
 * 
 */
public class TagHelper {

	private static final String logTag = TagHelper.class.getSimpleName();

	/**
	 * Xiti
	 */
	private static ATTag xitiTag;

	/**
	 * Weborama
	 */
	private static WeboramaTrackingPlugin weboramaPlugin;

	/**
	 * Nugg
	 */
	private static NuggAdPrediction nuggPrediction = new NuggAdPrediction(new NuggAdPrediction.Listener() {
      }
  	);

	/**
	 * Xiti
	 */
	private static void initXiti(Context context) {
		if (xitiTag == null) {
			// Runs only on the first call; the Context of that call supplies the subdomain and
			// site id, and later ones are ignored.
			xitiTag = ATTag.init(context, context.getString(R.string.subdomain_xiti), context.getString(R.string.site_id_xiti), "");
		}
	}

	/**
	 * Weborama
	 */
	private static void trackWeborama(Context ctx) {
		// The resources must hold decimal integers, or parseInt throws NumberFormatException. The
		// value 0 in either turns Weborama tracking off.
		int publisherId = Integer.parseInt(ctx.getString(R.string.weborama_publisher_id));
		int siteId = Integer.parseInt(ctx.getString(R.string.weborama_site_id));

		if (publisherId != 0 && siteId != 0) {
			// The plugin is built once with its host and custom path; later calls reuse it and
			// only ping.
			if (weboramaPlugin == null) {
				weboramaPlugin = new WeboramaTrackingPlugin(ctx, publisherId, siteId, ctx.getString(R.string.weborama_host));
				weboramaPlugin.customPath = ctx.getString(R.string.weborama_path);
			}
			weboramaPlugin.trackerPing();
		}
	}

	/**
     * Send tag!
     */
    private static void sendTag(Context context, final ATParams params) {
    	// initXiti comes first so the ATTag exists before the first xt_sendTag; Weborama is then
    	// pinged on every tag sent.
    	initXiti(context);
		params.xt_sendTag();

    	trackWeborama(context);
    }

    /**
     * Track raw page with GA
     */
    private static void trackEvent(String eventName) {
		Tracker tracker = CFApplication.getInstance().getTracker();
		// The screen name stays set on the shared Tracker, so later hits that don't set one also
		// carry this name until another call changes it.
		tracker.setScreenName(eventName);
		// No category or action is set, so the event carries only the screen name set above.
		tracker.send(new HitBuilders.EventBuilder().build());
    }

    /**
     * Track raw page XITI + Weborama + TRACKEVENT
     */
    public static void trackPage(String eventName) {
    	ATParams params = new ATParams();
    	params.setPage(eventName);

		// For example, trackPage("divers-live") tags XITI page "divers-live", pings Weborama, then
		// sends a GA event with screen name "divers-live".
		sendTag(CFApplication.getInstance(), params);

		trackEvent(eventName);
    }

    /** Fill commune info */
	private static void fillCommuneParams(Commune commune, boolean isFavorite, ATParams params) {
		try {
			JSONObject jsonObj = new JSONObject();

			// The commune goes out as one JSON string under the "commune" key; a favourite yields
			// "commune_favori":"OUI", otherwise "NON".
			jsonObj.put("commune_name", commune.nom);
			jsonObj.put("commune_insee", commune.codeInsee);
			jsonObj.put("commune_postal", commune.codePostal);

			if (isFavorite) {
				jsonObj.put("commune_favori", "OUI");
			} else {
				jsonObj.put("commune_favori", "NON");
			}

			jsonObj.put("commune_latitude", commune.latitude);
			jsonObj.put("commune_longitude", commune.longitude);
			params.put("commune", jsonObj.toString());

		} catch (JSONException e) {
			// params.put comes last in the try, so on JSONException the tag goes out without the
			// "commune" entry.
			e.printStackTrace();
		}
	}

	/**
	 * Track une page de list
	 */
	public static void trackListPage(String sectionTitle) {
		// For example, "Sport" becomes page "Sport-liste".
		trackPage(sectionTitle + "-liste");
	}

	/**
	 * Track une page de detail
	 */
	public static void trackArticleDetailPage(String sectionTitle) {
		trackPage(sectionTitle + "-detail-article");
	}

	/**
	 * Track shared article (action)
	 */
	public static void trackShare(String sectionTitle) {
		ATParams params = new ATParams();
		params.setPage(sectionTitle + "-divers-partage");

		sendTag(CFApplication.getInstance(), params);

		// Instead of the screen-name event trackPage sends, GA gets category "detail-article",
		// action "share" and the section title as label.
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("detail-article").setAction("share").setLabel(sectionTitle).build());
	}

	/**
	 * Track settings page
	 */
	public static void trackSettingsPage() {
		// Fixed page names are passed to trackPage exactly as written, accents included.
		trackPage("divers-réglages");
	}

	/**
	 * Track credits page
	 */
	public static void trackCreditsPage() {
		trackPage("divers-crédits");
	}

	/**
	 * Track notifications page
	 */
	public static void trackNotificationsPage() {
		trackPage("divers-notifications");
	}

	/**
	 * Track results page
	 */
	public static void trackResultsPage() {
		trackPage("divers-resultats");
	}

	/**
	 * Track galery page
	 */
	public static void trackPhotosPage() {
		trackPage("divers-en-images");
	}

	/**
	 * Track contact page
	 */
	public static void trackContactPage() {
		trackPage("divers-contacter");
	}

	/**
	 * Track recommend page
	 */
	public static void trackRecommendPage() {
		trackPage("divers-recommander");
	}

	/**
	 * Track apps page
	 */
	public static void trackAppsPage() {
		trackPage("divers-apps-groupe");
	}

	/**
	 * Track witness page
	 */
	public static void trackWitnessPage() {
		trackPage("divers-temoin-reporter");
	}

	/**
	 * Commentaire
	 */
	public static void trackComment(String sectionTitle, String comment) {
		ATParams params = new ATParams();
		params.setPage(sectionTitle + "-divers-comment");

		try {
			JSONObject jsonObj = new JSONObject();
			// The free-text comment is wrapped as {"commentaire": comment} and attached under the
			// same key; if building the JSON fails, the tag goes out without it.
			jsonObj.put("commentaire", comment);
			params.put("commentaire", jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendTag(CFApplication.getInstance(), params);

		// Action
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("detail-article").setAction("comment").setLabel(sectionTitle).build());
	}

	/**
	 * Commune detail page
	 */
	public static void trackCommunePage(Commune commune) {
		ATParams params = new ATParams();
		String page = commune.nom + "-detail-commune";
		params.setPage(page);

		// The favourite flag comes from commune.isFavoris here, while trackFavoriteCommune takes
		// it as an argument.
		fillCommuneParams(commune, commune.isFavoris, params);

		sendTag(CFApplication.getInstance(), params);

		Tracker tracker = CFApplication.getInstance().getTracker();
		tracker.setScreenName(page);
		// These fields stay set on the shared Tracker, so they also ride along on later GA hits
		// until overwritten.
		tracker.set("commune_name", commune.nom);
		tracker.set("commune_insee", commune.codeInsee);
		tracker.set("commune_postal", commune.codePostal);

		if (commune.isFavoris) {
			tracker.set("commune_favori", "OUI");
		} else {
			tracker.set("commune_favori", "NON");
		}

		tracker.set("commune_latitude", commune.latitude);
		tracker.set("commune_longitude", commune.longitude);
		tracker.send(new HitBuilders.EventBuilder().build());
	}

	/**
	 * Commune favorite
	 */
	public static void trackFavoriteCommune(Commune commune, boolean isFavorite) {
		ATParams params = new ATParams();
		String page = commune.nom + "-favori-commune";
		params.setPage(page);

		fillCommuneParams(commune, isFavorite, params);

		sendTag(CFApplication.getInstance(), params);

		// The GA event carries only the commune name, so the new favourite state reaches XITI
		// alone.
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("communes").setAction("favori").setLabel(commune.nom).build());
	}

	/**
	 * Commune sort
	 */
	public static void trackSortSwitch(String currentSort) {
		ATParams params = new ATParams();
		String page = "event_switch_sort";
		params.setPage(page);

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("current_sort", currentSort);
			// The sort goes to XITI as JSON under "current_sort" and to GA as the event label.
			params.put("current_sort", jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendTag(CFApplication.getInstance(), params);

		// Event
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("communes").setAction("sort").setLabel(currentSort).build());
	}

	/**
	 * Push switch
	 */
	public static void trackPushSwitch(boolean status, String groupSection) {
		ATParams params = new ATParams();
		String page = "-event_switch_push";
		params.setPage(page);

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("push_accepted", (status ? "YES" : "NO"));
			jsonObj.put("push_group", groupSection);
			params.put("push", jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendTag(CFApplication.getInstance(), params);

		// Event
        String action = status ? "accept" : "denie";
		// status becomes "YES"/"NO" in the XITI JSON and picks action "accept" or "denie" for GA,
		// with the group as label.
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("notification-push").setAction(action).setLabel(groupSection).build());
	}

	/**
	 * Search section action
	 */
	public static void trackSearch(String sectionTitle, String criteria) {
		ATParams params = new ATParams();
		params.setPage(sectionTitle + "-divers-recherche");

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("current_search", criteria);
			// The criteria text is sent twice: as JSON to XITI and as the GA event label.
			params.put("current_search", jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendTag(CFApplication.getInstance(), params);

		// Event
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("list-article").setAction("search").setLabel(criteria).build());
	}

	/**
	 * Filter action
	 */
	public static void trackFilter(String sectionTitle, String filter, boolean value) {
		ATParams params = new ATParams();
		params.setPage(sectionTitle + "-divers-filtre");

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("filtre", filter);
			jsonObj.put("valeur", Boolean.toString(value));
			params.put("filtre-valeur", jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendTag(CFApplication.getInstance(), params);

		// Event
        String action = value ? "accept" : "denie";
		// value is sent to XITI as the text "true" or "false" and picks the GA action;
		// trackFilter(s, "x", true) sends action "accept" with label "x".
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("list-article").setAction(action).setLabel(filter).build());
	}

	/**
	 * Witness send action
	 */
	public static void trackWitnessSend(boolean isPhoto) {
		ATParams params = new ATParams();
		String page = "divers-temoin-reporter-envoi";
		params.setPage(page);

		String typeImage = "video";
		if (isPhoto) {
			typeImage = "photo";
		}
		// type-media is attached as plain text, not JSON, and the same word becomes the GA label.
		params.put("type-media", typeImage);

		sendTag(CFApplication.getInstance(), params);

		// Event
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("temoin-reporter").setAction("send").setLabel(typeImage).build());
	}

	/**
	 * Witness upload retry action
	 */
	public static void tagUploadRetry(String uploadType) {
		// Event
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("temoin-reporter").setAction("retry").setLabel(uploadType).build());
	}

	/**
	 * Track search page
	 */
	public static void trackSearchPage() {
		// No section title precedes "-divers-recherche" here, unlike the page name trackSearch
		// builds.
		trackPage("-divers-recherche");
	}

	/**
	 * Track live page
	 */
	public static void trackLivePage() {
		trackPage("divers-live");
	}

	/**
	 * Track selfies page
	 */
	public static void trackSelfiesPage() {
		trackPage("divers-selfies");
	}

	/**
	 * Track bike agenda page
	 */
	public static void trackBikeAgendaPage() {
		trackPage("divers-agenda-velo");
	}

	/**
	 * Track running agenda page
	 */
	public static void trackRunningAgendaPage() {
		trackPage("divers-agenda-course-a-pied");
	}

	/**
	 * Track tennis agenda page
	 */
	public static void trackTennisAgendaPage() {
		trackPage("divers-agenda-tennis");
	}

	/**
	 * Simple action Swipe
	 */
	public static void trackSwipe(String sectionTitle) {
		// Event
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("detail-article").setAction("swipe").setLabel(sectionTitle).build());
	}

	/**
	 * Simple action Chromecast
	 */
	public static void trackChromecast() {
		// Event
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setAction("chromecast").build());
	}

	/**
	 * Track share des photos/video
	 */
	public static void trackSharePhotoVideo(boolean isFromApplication) {
		// The source goes into the category and the action stays fixed; true gives category
		// "share_photo_video_from_application".
		String action = isFromApplication ? "share_photo_video_from_application" : "share_photo_video_from_photos";
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setAction("share_photo_video").setCategory(action).build());
	}

	/**
	 * Track action sur résumé temoin-reporter
	 */
	public static void trackWitnessResume(String sectionTitle) {
		// Event
		CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("temoin-reporter").setAction("resume").setLabel(sectionTitle).build());
	}

    /**
     * Widget events go to GA only, with category "divers-widget" and action "add"; no XITI tag or
     * Weborama ping is sent.
     */
    public static void trackWidgetAdd(){
        // Event
        CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("divers-widget").setAction("add").build());
    }

    /**
     * Same as trackWidgetAdd, with action "delete".
     */
    public static void trackWidgetDelete(){
        // Event
        CFApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("divers-widget").setAction("delete").build());
    }

}
