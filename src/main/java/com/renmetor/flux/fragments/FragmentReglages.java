/*
 * Shows the settings menu as a five-row list and turns each tap into an action. onCreateView fills
 * menuItems with the labels, and onViewCreated binds them through an ArrayAdapter and a click
 * listener keyed on the row position. Rows 0, 3 and 4 build an Intent that is started at the end,
 * while rows 1 and 2 record a tracking event and call the inherited sendFeedbackEmail or openStore
 * directly.
 */
package com.renmetor.flux.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renmetor.flux.activities.ActivityCredits;
import com.renmetor.flux.activities.ActivityNotifications;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

public class FragmentReglages extends AbstractFragmentCFFlux
		implements View.OnClickListener{
	
	private static final String TAG = FragmentReglages.class.getSimpleName();
	/**
	 * This is static, so every instance shares it and each onCreateView rebuilds it; the order of
	 * the labels must match the cases in the click switch.
	 */
	private static String[] menuItems = null;
	private ListView listView;

	public static FragmentReglages newInstance() {
		return new FragmentReglages();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reglages, container, false);
		listView = (ListView)view.findViewById(R.id.fragment_reglages_listview);
		// Tableau des labels des items de la listviews
		menuItems = new String[5];
		menuItems[0] = getString(R.string.notifications);
		menuItems[1] = getString(R.string.nous_contacter);
		menuItems[2] = getString(R.string.recommander);
		menuItems[3] = getString(R.string.credits);
		menuItems[4] = getString(R.string.applis_groupe);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Adapter de la listview
		listView.setAdapter(
				new ArrayAdapter<String>(
						context,
						R.layout.item_list_reglage, menuItems
				)
		);
		// Positions index into menuItems, so a new label needs its own case here, or a tap on it
		// falls to default and does nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
			                        final int position, long id) {
				Intent intent = null;
				switch (position){
					// Notifications
					case 0:
						intent = ActivityNotifications.newIntent(FragmentReglages.this.context);
						break;
					// Nous contacter
					case 1:
						TagHelper.trackContactPage();
						FragmentReglages.this.sendFeedbackEmail();
						break;
					// Recommander
					case 2:
						TagHelper.trackRecommendPage();
						FragmentReglages.this.openStore();
						break;
					// Crédits
					case 3:
						intent = ActivityCredits.newIntent(FragmentReglages.this.context);
						break;
					// Nos applis
					case 4:
						TagHelper.trackAppsPage();
						intent = buildStoreIntent();
						break;
					default: break;
				}
				// Only rows that built an Intent start an activity; rows 1 and 2 have already
				// acted.
				if(intent != null){
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * This is an ACTION_VIEW on a web store address, which the system routes to whichever app
	 * handles it.
	 */
	private Intent buildStoreIntent(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher"));
		return intent;
	}

}
