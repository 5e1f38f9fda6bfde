/*
 * Drives the Search tab and NearByActivity on the large screen set by the qualifiers, against the
 * backend's restaurant data. The tests check that a reused row redraws its star rating, that a
 * pull from the end of the list loads the next page, that keywords filter the results or show the
 * empty text, and that a row opens DetailRestaurantActivity. They also check that backend errors
 * show in a dialog, even when they arrive after the user has left. searchTab waits for the home
 * tab's Campaigns before switching tabs, so the home tab's calls are done.
 */
package com.dralevia.project.quppee;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.NearByActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search and a backend error's message on the search screens. */
@Config(qualifiers = "w1000dp-h2000dp")
public class SearchFragmentTest extends BackendTestBase {

    @Test
    public void reusedResultRowResetsStars() throws Exception {
        MainActivity main = searchTab();
        waitForScreenText(main, "Sushi Koba");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        // Adapter positions count header views, so position h is the first restaurant.
        int h = list.getHeaderViewsCount();
        // A fresh row for the second result, which is rated five stars.
        View row = list.getAdapter().getView(h + 1, null, list); // Sweet Time Cafe
        assertEquals("*****", stars(row));
        // Passing the same row as convertView must turn five stars into four, so every star is set
        // on each bind, not only switched on.
        list.getAdapter().getView(h, row, list); // the row reused for Baan Somtum
        assertEquals("****-", stars(row));
    }

    @Test
    public void searchPagesOnPullShowsNotFoundAndOpensDetail() throws Exception {
        MainActivity main = searchTab();
        waitForScreenText(main, "Sushi Koba"); // page 0: three of the five restaurants
        assertFalse(screen(main).contains("Cha Yen House"));

        // Pulling from the end asks for the next page, which adds the remaining restaurants.
        pullFromEnd(main.findViewById(R.id.listView));
        waitForScreenText(main, "Grill Garden");
        // The trailing newline makes the names match whole lines.
        assertTrue(screen(main).contains("Baan Somtum\n") && screen(main).contains("Cha Yen House\n"));

        type(main, "zzz");
        waitForScreenText(main, "ไม่มีข้อมูล Restaurant");

        type(main, "sushi");
        waitForScreenText(main, "Sushi Koba");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        // The first row below the headers, found by its child index on screen.
        View item = list.getChildAt(list.getHeaderViewsCount());
        list.performItemClick(item, list.getPositionForView(item), 0);
        assertStarted(main, DetailRestaurantActivity.class, "restaurant_id", "3");
    }

    @Test
    public void backendErrorMessageShownOnSearchAndNearBy() throws Exception {
        JSONObject data = data();
        data.remove("radius_list_th"); // the stand-in then refuses every search with its error reply
        // serve(data) replaces the data the backend uses for this test.
        serve(data);
        MainActivity main = searchTab();
        // The returned text is kept to compare with the dialog NearBy shows.
        String error = waitForDialogText("Invalid request: No value for radius_list_th"); // Search reads "msg"
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

        main.findViewById(R.id.btnNearBy).performClick();
        // Nearby opens as its own activity and makes its own search call.
        startedActivity(main, NearByActivity.class);
        assertEquals(error, waitForDialogText("radius_list_th")); // NearBy reads "message"
    }

    /** A search failing after the user has left Search shows text_error_timeout and closes its progress dialog. */
    @Test
    public void failureAfterLeavingShowsTimeout() throws Exception {
        MainActivity main = searchTab();
        ServerSocket hold = holdCalls();
        // Lets the search call start, so that it is the one held.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lnIconNoti).performClick(); // a guest's Notifications tab calls nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failHeldCalls(hold).contains(main.getString(R.string.text_error_timeout)));
    }

    private MainActivity searchTab() throws Exception {
        MainActivity main = startMain();
        waitForScreenText(main, "Campaigns");
        main.findViewById(R.id.lnIconSearch).performClick();
        return main;
    }

    private void type(MainActivity main, String keywords) {
        EditText search = (EditText) main.findViewById(R.id.edtSearch);
        search.setText(keywords);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A finger drag upwards from the bottom of the list, released well past the pull threshold. */
    private static void pullFromEnd(View v) {
        // Events are stamped from the current uptime, so the list treats them as one new gesture.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 pixels each, 600 in all, 10 ms apart.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        // Released at the point of the last move.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}
