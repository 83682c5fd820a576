package ad.nugg.android;

public final class R {
	public static final class string {
		public static final int abc_action_bar_home_description = 2131296256;
		public static final int abc_action_bar_home_description_format = 2131296257;
		public static final int abc_action_bar_home_subtitle_description_format = 2131296258;
		public static final int abc_action_bar_up_description = 2131296259;
		public static final int abc_action_menu_overflow_description = 2131296260;
		public static final int abc_action_mode_done = 2131296261;
		public static final int abc_activity_chooser_view_see_all = 2131296262;
		public static final int abc_activitychooserview_choose_application = 2131296263;
		public static final int abc_search_hint = 2131296266;
		public static final int abc_searchview_description_clear = 2131296267;
		public static final int abc_searchview_description_query = 2131296268;
		public static final int abc_searchview_description_search = 2131296269;
		public static final int abc_searchview_description_submit = 2131296270;
		public static final int abc_searchview_description_voice = 2131296271;
		public static final int abc_shareactionprovider_share_with = 2131296272;
		public static final int abc_shareactionprovider_share_with_application = 2131296273;
		public static final int abc_toolbar_collapse_description = 2131296274;
		public static final int accept = 2131296343;
		public static final int app_name = 2131296352;
		public static final int auth_google_play_services_client_facebook_display_name = 2131296359;
		public static final int auth_google_play_services_client_google_display_name = 2131296360;
		public static final int cast_notification_connected_message = 2131296392;
		public static final int cast_notification_connecting_message = 2131296393;
		public static final int cast_notification_disconnect = 2131296394;
		public static final int common_google_play_services_api_unavailable_text = 2131296275;
		public static final int common_google_play_services_enable_button = 2131296276;
		public static final int common_google_play_services_enable_text = 2131296277;
		public static final int common_google_play_services_enable_title = 2131296278;
		public static final int common_google_play_services_install_button = 2131296279;
		public static final int common_google_play_services_install_text_phone = 2131296280;
		public static final int common_google_play_services_install_text_tablet = 2131296281;
		public static final int common_google_play_services_install_title = 2131296282;
		public static final int common_google_play_services_invalid_account_text = 2131296283;
		public static final int common_google_play_services_invalid_account_title = 2131296284;
		public static final int common_google_play_services_network_error_text = 2131296285;
		public static final int common_google_play_services_network_error_title = 2131296286;
		public static final int common_google_play_services_notification_ticker = 2131296287;
		public static final int common_google_play_services_sign_in_failed_text = 2131296290;
		public static final int common_google_play_services_sign_in_failed_title = 2131296291;
		public static final int common_google_play_services_unknown_issue = 2131296292;
		public static final int common_google_play_services_unsupported_text = 2131296293;
		public static final int common_google_play_services_unsupported_title = 2131296294;
		public static final int common_google_play_services_update_button = 2131296295;
		public static final int common_google_play_services_update_text = 2131296296;
		public static final int common_google_play_services_update_title = 2131296297;
		public static final int common_google_play_services_updating_text = 2131296298;
		public static final int common_google_play_services_updating_title = 2131296299;
		public static final int common_open_on_phone = 2131296301;
		public static final int common_signin_button_text = 2131296302;
		public static final int common_signin_button_text_long = 2131296303;
		public static final int create_calendar_message = 2131296422;
		public static final int create_calendar_title = 2131296423;
		public static final int decline = 2131296427;
		public static final int mr_system_route_name = 2131296317;
		public static final int mr_user_route_category_name = 2131296318;
		public static final int nugg_app_id = 2131296503;
		public static final int nugg_data_provider_id = 2131296504;
		public static final int nugg_domain;
		public static final int nugg_networkid = 2131296506;
		public static final int nuggad_agree = 2131296322;
		public static final int nuggad_disclaimer_message = 2131296323;
		public static final int nuggad_disclaimer_title = 2131296324;
		public static final int nuggad_survey = 2131296325;
		public static final int nuggad_survey_alert_message = 2131296326;
		public static final int nuggad_survey_alert_title = 2131296327;
		public static final int nuggad_survey_no = 2131296328;
		public static final int nuggad_survey_submit = 2131296329;
		public static final int nuggad_survey_yes = 2131296330;
		public static final int status_bar_notification_info_overflow = 2131296321;
		public static final int store_picture_message = 2131296567;
		public static final int store_picture_title = 2131296568;

		static {
			nugg_domain = 2131296505;
		}
	}
}
