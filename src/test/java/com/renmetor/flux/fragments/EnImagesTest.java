/*
 * Runs the "En images" screen against a local stub server. openEnImages imports the pages, builds
 * the article list, clicks the drawer group with the given uid and keeps its controller in opened.
 * grid selects a tab and finds its RecyclerView by id, and rows, title and first read what that
 * grid shows. The tests cover the photo list and gallery, each row's icon colour, paging and
 * refresh of the videos tab, the place kept across recreation, and the video player.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveVideoView;
import com.renmetor.flux.Host;
import com.renmetor.flux.activities.ActivityPhotosArticles;
import com.renmetor.flux.activities.ActivitySAArticleList;
import com.renmetor.flux.activities.ActivityVideosDetail;
import com.renmetor.flux.adapter.AdapterSAPhotos;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.utils.PageSectionsHelperSA;
import com.renmetor.sportsauvergne.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's "En images" page: the server's photo articles and videos, a gallery, a video. */
@RunWith(RobolectricTestRunner.class)
public class EnImagesTest {

	private StubServer server;
	/** The activity openEnImages opened last. */
	private static ActivityController<ActivitySAArticleList> opened;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		// PAGE_SIZE is static and the videos test lowers it to 2; restoring 20 here keeps that
		// change out of the tests that follow.
		AbstractFragmentPagination.PAGE_SIZE = 20;
		server.stop();
	}

	/**
	 * The main list as the splash leaves it (pages imported from the assets), with "En images"
	 * opened from the drawer, in a new process.
	 */
	private static Activity openEnImages() throws Exception {
		Host.newProcess();
		PageSectionsHelperSA.importAllFromAssets(RuntimeEnvironment.getApplication(), false);
		opened = Robolectric.buildActivity(ActivitySAArticleList.class).setup();
		Activity list = opened.get();
		ExpandableListView drawer = (ExpandableListView) list.findViewById(R.id.left_drawer);
		// The drawer fills after setup, so the test waits for the group with this page uid to
		// appear; its index is then looked up again for the click.
		assertTrue(Host.until(() -> group(drawer, -2131755049L) != -1, 10000));
		// performItemClick needs a flat list position, which differs from the group index once an
		// earlier group is expanded.
		int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(drawer, -2131755049L)));
		drawer.performItemClick(drawer.getChildAt(flat), flat, 0);
		assertTrue(Host.until(() -> list.findViewById(R.id.fragment_en_image_viewpager) != null, 5000));
		return list;
	}

	/**
	 * Scans the drawer's groups by Page uid; gives -1 while the adapter is unset or no group
	 * matches, which openEnImages waits on.
	 */
	private static int group(ExpandableListView drawer, long uid) {
		ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
		for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
			if (((Page) adapter.getGroup(i)).uid == uid) {
				return i;
			}
		}
		return -1;
	}

	private static RecyclerView grid(Activity list, int tab, int id) {
		((TabLayout) list.findViewById(R.id.fragment_en_image_slidingtablayout)).getTabAt(tab).select();
		// The wait's result is ignored; the search below goes by view id because the pager also
		// keeps neighbouring pages as children, and their order does not say which tab is which.
		Host.until(() -> ((ViewPager) list.findViewById(R.id.fragment_en_image_viewpager)).getCurrentItem() == tab, 2000);
		ViewPager pager = (ViewPager) list.findViewById(R.id.fragment_en_image_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View found = pager.getChildAt(i).findViewById(id);
			if (found != null) {
				return (RecyclerView) found;
			}
		}
		throw new AssertionError("no grid in tab " + tab);
	}

	private static int rows(RecyclerView grid) {
		// Counts the adapter's items, not the laid-out children; gives 0 before an adapter is set,
		// so it can be polled from the start.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
	}

	private static String title(RecyclerView grid, int row) {
		// row is an index among the views laid out, so it matches the adapter position only while
		// the grid is scrolled to its top.
		return ((TextView) grid.getChildAt(row).findViewById(R.id.fragment_photos_item_textview_title)).getText().toString().trim();
	}

	@Test
	public void photosTabListsPhotoArticlesAndOpensTheGallery() throws Exception {
		Activity list = openEnImages();
		RecyclerView photos = grid(list, 0, R.id.fragment_photos_recyclerview);
		assertTrue("got " + rows(photos), Host.until(() -> rows(photos) == 3 && photos.getChildCount() > 0, 15000));
		assertEquals("EN IMAGES : CLERMONT FOOT - GRENOBLE", title(photos, 0));

		photos.getChildAt(0).performClick();
		Activity gallery = Host.next(list);
		assertEquals(ActivityPhotosArticles.class, gallery.getClass());
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.detail_photo_viewpager);
		assertTrue(Host.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4, 5000));
		assertTrue(Host.until(() -> gallery.findViewById(R.id.detail_photo_item_legende) != null, 2000));
		assertEquals("L'entrée des joueurs",
				((TextView) gallery.findViewById(R.id.detail_photo_item_legende)).getText().toString());

		// the gallery's view rebuilt, as on a return from the back stack, still holds the four photos
		rebuild(((AppCompatActivity) gallery).getSupportFragmentManager().findFragmentById(R.id.layout_container));
		// Looked up again because the detach destroyed the earlier view hierarchy and its pager.
		ViewPager rebuilt = (ViewPager) gallery.findViewById(R.id.detail_photo_viewpager);
		assertTrue(Host.until(() -> rebuilt.getAdapter() != null, 5000));
		assertEquals(4, rebuilt.getAdapter().getCount());
	}

	/** Destroys and rebuilds the fragment's view, keeping the fragment, as a pager does for a page it left. */
	private static void rebuild(Fragment fragment) {
		// Each step is committed with commitNow, so the view is torn down and recreated
		// synchronously; detach drops the view but keeps the fragment instance.
		fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
		fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void photoRowsKeepTheirOwnIconColour() {
		MatrixCursor rows = new MatrixCursor(new String[]{"_id", "color"});
		rows.addRow(new Object[]{1, "#2E7D32"});
		rows.addRow(new Object[]{2, "#1565C0"});
		RecyclerView.Adapter adapter = new AdapterSAPhotos(RuntimeEnvironment.getApplication(), rows);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		RecyclerView.ViewHolder first = adapter.createViewHolder(parent, 0);
		adapter.bindViewHolder(first, 0);
		// Bound with a second holder after the first: if both icons shared one drawable state,
		// this bind would recolour row 0 to #1565C0.
		adapter.bindViewHolder(adapter.createViewHolder(parent, 0), 1);
		GradientDrawable icon = (GradientDrawable) first.itemView.findViewById(R.id.fragment_photos_item_imageview_icon).getBackground();
		// #2E7D32 as an opaque ARGB int is 0xff2e7d32; getColor gives a ColorStateList whose
		// default colour is compared.
		assertEquals(0xff2e7d32, icon.getColor().getDefaultColor());
	}

	@Test
	public void videosTabPagesTheVideosAndRefreshes() throws Exception {
		// With pages of two items, the three videos take two requests: the first load shows 2 rows
		// and loadNextPage brings the third.
		AbstractFragmentPagination.PAGE_SIZE = 2;
		Activity list = openEnImages();
		RecyclerView videos = grid(list, 1, R.id.fragment_videos_recyclerview);
		assertTrue("got " + rows(videos), Host.until(() -> rows(videos) == 2 && videos.getChildCount() > 0, 15000));
		assertEquals("RÉSUMÉ : CLERMONT FOOT - GRENOBLE", title(videos, 0));
		// The tag has the pager adapter's "android:switcher:" + pager id + ":" + position form, so
		// ":1" is the videos tab, found in the container fragment's child manager.
		FragmentSAVideos tab = (FragmentSAVideos) ((AppCompatActivity) list).getSupportFragmentManager()
				.findFragmentById(R.id.frame_layout_container).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fragment_en_image_viewpager + ":1");

		// the end of the grid asks for the next page
		tab.loadNextPage();
		assertTrue("got " + rows(videos), Host.until(() -> rows(videos) == 3, 10000));

		// pulling to refresh asks the server again and keeps one row per video
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.fragment_videos_swiperefreshlayout);
		refresh.setRefreshing(true);
		tab.onRefresh();
		assertTrue(Host.until(() -> !refresh.isRefreshing(), 10000));
		// Still 3 after the refresh: the reloaded page must replace rows, not add to the three
		// already shown.
		assertEquals(3, rows(videos));

		// the tab's view rebuilt shows the videos again
		rebuild(tab);
		// Taken from tab.getView() because the rebuild made a new RecyclerView.
		RecyclerView rebuilt = (RecyclerView) tab.getView().findViewById(R.id.fragment_videos_recyclerview);
		assertTrue("got " + rows(rebuilt), Host.until(() -> rows(rebuilt) == 3, 10000));
	}

	/** The videos tab, recreated, scrolls to its saved place once; a refresh then keeps the user's place. */
	@Test
	public void restoredVideosTabKeepsTheUsersPlaceOnRefresh() throws Exception {
		// in landscape a video takes most of the screen, so the last one leaves the first out of sight
		RuntimeEnvironment.setQualifiers("+land");
		RecyclerView videos = grid(openEnImages(), 1, R.id.fragment_videos_recyclerview);
		assertTrue(Host.until(() -> rows(videos) == 3 && videos.getChildCount() > 0, 15000));
		// Scrolls to the last of the three videos so the saved position is past 0.
		videos.scrollToPosition(2);
		// The condition is never true, so the call can only end at its 300 limit; its result is
		// ignored.
		Host.until(() -> false, 300);
		// Recreates through the controller openEnImages kept; views found earlier belong to the
		// old activity, so the grid is looked up again on opened.get().
		opened.recreate();
		RecyclerView restored = grid(opened.get(), 1, R.id.fragment_videos_recyclerview);
		// first gives -1 while nothing is laid out, so > 0 holds only once the saved place has
		// been scrolled back to.
		assertTrue(Host.until(() -> first(restored) > 0, 15000));

		// The user scrolls back to the top; the refresh below must not apply the saved place a
		// second time.
		restored.scrollToPosition(0);
		FragmentSAVideos tab = (FragmentSAVideos) opened.get().getSupportFragmentManager()
				.findFragmentById(R.id.frame_layout_container).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fragment_en_image_viewpager + ":1");
		tab.onRefresh();
		Host.until(() -> false, 2000);
		assertEquals(0, first(restored));
	}

	private static int first(RecyclerView grid) {
		// The cast also covers GridLayoutManager, a subclass; findFirstVisibleItemPosition gives
		// -1 when no item is visible.
		return ((LinearLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition();
	}

	@Test
	public void videoOpensThePlayerWhichGoesFullScreenInLandscape() throws Exception {
		Activity list = openEnImages();
		RecyclerView videos = grid(list, 1, R.id.fragment_videos_recyclerview);
		assertTrue(Host.until(() -> videos.getChildCount() > 0, 15000));
		videos.getChildAt(0).performClick();

		// Robolectric records the started intent without launching it, so the detail activity is
		// built here from that intent.
		ActivityController<ActivityVideosDetail> controller = Robolectric.buildActivity(ActivityVideosDetail.class,
				org.robolectric.Shadows.shadowOf(list).getNextStartedActivity()).setup();
		ActivityVideosDetail detail = controller.get();
		assertEquals("Résumé : Clermont Foot - Grenoble", detail.getSupportActionBar().getTitle().toString());
		BrightcoveVideoView player = (BrightcoveVideoView) detail.findViewById(R.id.fragment_video_detail_brightcove_video_view);
		assertEquals("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/videos/v601.mp4", player.getList().get(0).getUrl());
		View spinner = detail.findViewById(R.id.fragment_videos_detail_progressbar);
		assertTrue(Host.until(() -> spinner.getVisibility() == View.GONE, 2000));

		// Qualifiers and the Configuration passed to configurationChange both say landscape, so
		// the resources and the configuration the activity receives agree.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = new Configuration(detail.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		assertFalse(detail.getSupportActionBar().isShowing());
	}
}
