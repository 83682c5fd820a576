/*
 * Drives a launcher activity under Robolectric through every activity it opens in turn. It then
 * reports what the last one shows: its action-bar title, the page titles of its side drawer, the
 * visible texts of its content, and a 480 by 800 PNG of its window. Both entry points go through
 * show, differing only in the launcher class and output file, and startBase also swaps in
 * CFApplication through its config. The chain ends when Host.next returns null for the current
 * activity, and each step first waits up to 20 seconds for that activity to finish.
 */
package com.renmetor.flux;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.flux.activities.ActivitySASplash;
import com.renmetor.flux.activities.ActivitySplash;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.model.Page;
import com.renmetor.sportsauvergne.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the SA app or the base program as its launcher does, with the replacement server already
 * running (README), follows the activities it opens, prints what the main screen shows and writes a
 * PNG. Not a test: run it with `mvn -B test -Dtest=StartApp#start` or `-Dtest=StartApp#startBase`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The SA app: SAApplication (the manifest's) and its launcher. */
    @Test
    public void start() throws Exception {
        show(ActivitySASplash.class, "target/start.png");
    }

    /** The base program: CFApplication and its launcher, ActivitySplash. */
    @Test
    @Config(application = CFApplication.class)
    public void startBase() throws Exception {
        show(ActivitySplash.class, "target/start-base.png");
    }

    /**
     * The variable activity always holds the latest activity reached, and every result goes to
     * standard output so a run leaves a readable trace in the build log.
     */
    private static void show(Class<? extends Activity> launcher, String png) throws Exception {
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        System.out.println("activity: " + activity.getClass().getSimpleName());
        while (true) {
            final Activity current = activity;
            // The wait's result is ignored: an activity still running after 20 seconds is asked
            // for a successor anyway, and a null answer ends the chain on it.
            Host.until(current::isFinishing, 20000);
            Activity next = Host.next(current);
            if (next == null) {
                break;
            }
            activity = next;
            System.out.println("activity: " + activity.getClass().getSimpleName());
        }
        // The condition never becomes true, so this wait serves only to let pending work run for
        // up to 15 seconds before the screen is read.
        Host.until(() -> false, 15000);
        // Other activity types, or one with no support action bar, print no title line.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        View drawer = activity.findViewById(R.id.left_drawer);
        // The drawer may be either list type: each expandable group is read as a Page, while in a
        // plain list only items that are Pages are printed and other rows are skipped.
        if (drawer instanceof ExpandableListView && ((ExpandableListView) drawer).getExpandableListAdapter() != null) {
            ExpandableListAdapter adapter = ((ExpandableListView) drawer).getExpandableListAdapter();
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                System.out.println("drawer: " + ((Page) adapter.getGroup(i)).titre);
            }
        } else if (drawer instanceof ListView && ((ListView) drawer).getAdapter() != null) {
            ListAdapter adapter = ((ListView) drawer).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof Page) {
                    System.out.println("drawer: " + ((Page) adapter.getItem(i)).titre);
                }
            }
        }
        // Falls back to the whole window when there is no content container, so the walk always
        // has a root.
        View content = activity.findViewById(R.id.frame_layout_container);
        print(content != null ? content : activity.getWindow().getDecorView());

        // Measuring and laying out by hand at exactly 480 by 800 fixes the size the drawing uses,
        // and the bitmap has the same size so the whole window lands in the picture.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** Prints the visible texts, one line each: the rows of the lists on screen. */
    private static void print(View view) {
        // A view that is not VISIBLE cuts off its whole subtree; the walk is depth first, so lines
        // come out in child order, and empty TextViews print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
