/*
 * Tests the Home screen inside MainActivity against the backend's data. It checks the restaurant
 * and campaign rows and their order-independent contents, the notification badge, and taps that
 * favourite a restaurant or open detail screens. It also covers See All and the search box opening
 * the search list or NearByActivity, the update dialog in its forced and unforced forms, and a
 * call that fails after Home is left. row finds a Home row by its title by walking the view tree
 * depth-first down to ViewGroupRestaurant or ViewGroupCampaign. The update test edits data() and
 * hands it to serve before each startMain.
 */
package com.dralevia.project.quppee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevia.project.quppee.activity.DetailCampaignActivity;
import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.NearByActivity;
import com.dralevia.project.quppee.adapter.AdapterHomeRestaurant;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.view.ViewGroupCampaign;
import com.dralevia.project.quppee.view.ViewGroupRestaurant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and the update check's forced / not forced branch. */
@Config(qualifiers = "w1000dp-h2000dp")
public class HomeFragmentTest extends BackendTestBase {

    @Test
    public void reboundRowResetsStarsAndHeartWorksWithoutBranches() throws Exception {
        final String token = signedInUser("100000000000001").access_token;
        MainActivity main = startMain();
        waitForScreenText(main, "Bangkok Food Week");
        // Each Home row holds its own RecyclerView under ryc_home, so the list is looked up inside
        // the titled row.
        RecyclerView dessert = (RecyclerView) row(main, "Dessert and Beverage").findViewById(R.id.ryc_home);
        AdapterHomeRestaurant adapter = (AdapterHomeRestaurant) dessert.getAdapter();
        AdapterHomeRestaurant.ViewHolder holder = (AdapterHomeRestaurant.ViewHolder) dessert.findViewHolderForAdapterPosition(0);
        assertEquals("*****", stars(holder.itemView)); // Sweet Time Cafe
        // Rebinding the same holder to position 1 mimics a scroll that recycles it, and the stars
        // must go from 5 filled to 3 filled.
        adapter.onBindViewHolder(holder, 1); // scrolled: the holder now shows Cha Yen House
        assertEquals("***--", stars(holder.itemView));

        Restaurant noBranches = new Restaurant();
        noBranches.readJson(post("getRestaurant", new JSONObject().put("restaurant_id", "4")).getJSONObject("restaurant").toString());
        noBranches.branches.clear();
        adapter.add(0, noBranches);
        adapter.onBindViewHolder(holder, 0);
        // The heart is driven by one ACTION_UP event at (0,0), with its down time and event time
        // both set to now, instead of performClick.
        long t = SystemClock.uptimeMillis();
        holder.imgIconFav1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return post("getFavouriteRestaurant", new JSONObject().put("access_token", token))
                        .getJSONArray("restaurants").toString().contains("Cha Yen House");
            }
        });
    }

    @Test
    public void homeShowsRowsBadgeAndOpensOrFavouritesWhatIsTapped() throws Exception {
        final String token = signedInUser("100000000000001").access_token;
        // Fetching restaurant 3 with the token first gives the backend something to return in the
        // Recent Searches row checked below.
        post("getRestaurant", new JSONObject().put("access_token", token).put("restaurant_id", "3"));
        MainActivity main = startMain();
        waitForScreenText(main, "Bangkok Food Week");

        // This is an exact match: one entry made of name, branch and food type, each followed by a
        // newline.
        assertEquals("Sushi Koba\nSilom\nJapanese food\n", texts(row(main, "Recent Searches").findViewById(R.id.ryc_home)));
        assertTrue(texts(row(main, "Nearby")).contains("Grill Garden"));
        String dessert = texts(row(main, "Dessert and Beverage"));
        assertTrue(dessert.contains("Sweet Time Cafe") && dessert.contains("Cha Yen House") && !dessert.contains("Baan Somtum"));
        String other = texts(row(main, "Other Restaurants"));
        assertTrue(other.contains("Grill Garden") && !other.contains("Cha Yen House"));
        assertTrue(texts(row(main, "Campaigns")).contains("Sweet Summer"));
        assertEquals("3", ((TextView) main.findViewById(R.id.txtNumNoti)).getText().toString());
        assertEquals("", dialogText()); // the backend's version_code is the app's: no update dialog

        RecyclerView dessertList = (RecyclerView) row(main, "Dessert and Beverage").findViewById(R.id.ryc_home);
        tap(dessertList, dessertList.getChildAt(1).findViewById(R.id.imgIconFav1));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return post("getFavouriteRestaurant", new JSONObject().put("access_token", token))
                        .getJSONArray("restaurants").toString().contains("Cha Yen House");
            }
        });
        // The heart tap must not start any activity.
        assertNull(shadowOf(main).getNextStartedActivity()); // the heart opens nothing

        // The same child's card, tapped outside its heart, opens the restaurant's detail screen
        // with the id as a string extra.
        tap(dessertList, dessertList.getChildAt(1));
        assertStarted(main, DetailRestaurantActivity.class, "restaurant_id", "4");
        RecyclerView campaigns = (RecyclerView) row(main, "Campaigns").findViewById(R.id.ryc_home);
        // The second campaign card must open campaign 202.
        tap(campaigns, campaigns.getChildAt(1));
        assertStarted(main, DetailCampaignActivity.class, "campaign_id", "202");
    }

    @Test
    public void seeAllAndSearchBoxOpenSearchOrNearBy() throws Exception {
        final MainActivity main = startMain();
        waitForScreenText(main, "Campaigns");
        row(main, "Nearby").findViewById(R.id.txtSeeAll).performClick();
        // assertStarted returns the started intent, so its other extras can be checked. See All
        // for Nearby passes the radius as the string "100".
        Intent nearby = assertStarted(main, NearByActivity.class, "type", "restaurant");
        assertEquals("100", nearby.getStringExtra("radius"));

        // See All on the dessert row opens the search list inside main, limited to that row's
        // places.
        row(main, "Dessert and Beverage").findViewById(R.id.txtSeeAll).performClick();
        waitForSearchList(main, "Cha Yen House");
        assertTrue(screen(main).contains("Sweet Time Cafe") && !screen(main).contains("Baan Somtum"));

        main.findViewById(R.id.lnIconHome).performClick();
        waitForScreenText(main, "Campaigns");
        EditText search = (EditText) main.findViewById(R.id.edtSearch);
        // IME_ACTION_SEARCH submits the query the way the keyboard's search key would, and the
        // search screen's own box must then show the same text.
        search.setText("sushi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForSearchList(main, "Sushi Koba");
        assertEquals("sushi", ((EditText) main.findViewById(R.id.edtSearch)).getText().toString());
        assertFalse(screen(main).contains("Grill Garden"));
    }

    @Test
    public void updateDialogHasCancelOnlyWhenNotForced() throws Exception {
        JSONObject data = data();
        // A version_code of 10 makes the check offer an update. is_force_update is not set yet, so
        // the dialog must offer Cancel.
        JSONObject android = data.getJSONObject("update").getJSONObject("android").put("version_code", 10);
        serve(data);
        MainActivity main = startMain();
        String text = waitForDialogText("A new version of Quppee is available");
        assertTrue(text.contains("Cancel"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel must close the dialog without finishing the activity.
        assertFalse(dialog.isShowing() || main.isFinishing());

        // The same data object is changed and served again. A forced update drops Cancel, and OK
        // opens update_url and finishes main.
        android.put("is_force_update", 1);
        serve(data);
        main = startMain();
        text = waitForDialogText("A new version of Quppee is available");
        assertFalse(text.contains("Cancel"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(android.getString("update_url"), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    /** Home's call failing after the user has left Home shows text_error_timeout and closes its progress dialog. */
    @Test
    public void failureAfterLeavingShowsTimeout() throws Exception {
        // Calls are held before startMain, so Home's first call is still pending when the user
        // switches to a tab that makes no call as a guest.
        ServerSocket hold = holdCalls();
        MainActivity main = startMain();
        main.findViewById(R.id.lnIconNoti).performClick(); // a guest's Notifications tab calls nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failHeldCalls(hold).contains(main.getString(R.string.text_error_timeout)));
    }

    private void waitForSearchList(final MainActivity main, final String name) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null lnRestaurant means Home's layout is no longer on screen, so the name must
                // come from the search list.
                return main.findViewById(R.id.lnRestaurant) == null && screen(main).contains(name);
            }
        });
    }

    /** A home row (restaurants or campaigns) by its title. */
    private static ViewGroup row(Activity activity, String title) {
        return row(activity.getWindow().getDecorView(), title);
    }

    /**
     * A restaurant or campaign row is either matched by its txtName or rejected without looking
     * inside it. Any other ViewGroup is searched child by child, and the first match in
     * depth-first order wins. A leaf view fails the loop condition and returns null.
     */
    private static ViewGroup row(View v, String title) {
        if (v instanceof ViewGroupRestaurant || v instanceof ViewGroupCampaign) {
            return title.equals(((TextView) v.findViewById(R.id.txtName)).getText().toString()) ? (ViewGroup) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup found = row(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
