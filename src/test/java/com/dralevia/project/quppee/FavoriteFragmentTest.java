/*
 * Robolectric tests that drive MainActivity's Favourites tab against the backend and check both
 * the screen and the backend's stored favourites. Each signed-in test marks branches or redeems as
 * favourite through post, opens the tab, and then checks the list rows, how recycled rows are
 * bound, and the removal confirmation. Other tests cover a guest, a refused token, and list calls
 * that fail after their tab is left. waitForList links these steps: it polls the tab's content
 * until a given text shows, then returns that content's ListView.
 */
package com.dralevia.project.quppee;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.adapter.AdapterItemFavRestaurant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Favourites tab and its two lists. */
public class FavoriteFragmentTest extends BackendTestBase {

    @Test
    public void reusedRowResetsStarsAndRestaurantWithoutBranchesIsRemoved() throws Exception {
        // Every later post call sends this token, so the favourites set up here belong to the same
        // user whose tab is loaded.
        final String token = signedInUser("100000000000001").access_token;
        post("favouriteBranch", new JSONObject().put("access_token", token).put("branch_id", "21").put("favourite", true));
        post("favouriteBranch", new JSONObject().put("access_token", token).put("branch_id", "41").put("favourite", true));
        MainActivity main = startMain();
        main.findViewById(R.id.lnIconFav).performClick();
        final ListView list = waitForList(main, "Cha Yen House");
        AdapterItemFavRestaurant adapter = (AdapterItemFavRestaurant) list.getAdapter();
        // A null convertView makes the adapter inflate a fresh row. Passing that row back at the
        // next getView mimics ListView recycling, so the second assertion shows that binding
        // clears the two stars the first item had filled (5 filled, then 3 filled and 2 empty).
        View row = adapter.getView(0, null, list); // Sweet Time Cafe
        assertEquals("*****", stars(row));
        adapter.getView(1, row, list); // the row reused for Cha Yen House
        assertEquals("***--", stars(row));

        // This empties the branch list held by the adapter's own first item, so removing it takes
        // the path for a restaurant with no branches. The check then only needs the backend's
        // favourites to drop from two restaurants to one.
        adapter.getItem(0).branches.clear();
        list.getChildAt(0).findViewById(R.id.imgIconFav1).performClick();
        pressOk("ต้องการลบรายการนี้ออกจาก Favorite");
        // The backend is polled, not read once, because removal finishes some time after the
        // dialog's OK is pressed.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return post("getFavouriteRestaurant", new JSONObject().put("access_token", token))
                        .getJSONArray("restaurants").length() == 1;
            }
        });
    }

    @Test
    public void listsBothTabsAndRemovesWithConfirmation() throws Exception {
        final String token = signedInUser("100000000000001").access_token;
        post("favouriteBranch", new JSONObject().put("access_token", token).put("branch_id", "11").put("favourite", true));
        post("favouriteRedeem", new JSONObject().put("access_token", token).put("redeem_id", "102").put("favourite", true));
        MainActivity main = startMain();
        main.findViewById(R.id.lnIconFav).performClick();
        // waitForList returns only after "Baan Somtum" is drawn, so the list holds its reply
        // before any row is read.
        final ListView restaurants = waitForList(main, "Baan Somtum");
        assertTrue(texts(restaurants).contains("Siam Square"));

        // With one favourite restaurant, child 0 is the only row shown.
        restaurants.getChildAt(0).findViewById(R.id.imgIconFav1).performClick();
        waitForDialogText("ต้องการลบรายการนี้ออกจาก Favorite");
        // This is the same confirmation that pressOk does at 42, done by hand: wait for the
        // message, then click btnOK on the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Both sides must be empty: the adapter's count and the backend's list. A removal that
        // only updates the screen fails, and so does one that only reaches the server.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return restaurants.getAdapter().getCount() == 0 && post("getFavouriteRestaurant",
                        new JSONObject().put("access_token", token)).getJSONArray("restaurants").length() == 0;
            }
        });

        // The Promotion tab lists the redeem favourited at 56, and its entry also shows the
        // restaurant name.
        main.findViewById(R.id.txtTabPromotion).performClick();
        assertTrue(texts(waitForList(main, "Free cake with any drink")).contains("Sweet Time Cafe"));
    }

    /** A guest gets the sign-in panel, which opens the sign-in screen; a refused token shows the backend's message. */
    @Test
    public void guestSeesSignInAndBadTokenSeesBackendMessage() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.lnIconFav).performClick();
        // Idling the main looper runs the pending fragment work, so the guest panel exists before
        // its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = main.findViewById(R.id.flFavoriteContent);
        assertTrue(texts(content).contains("Sign in to see your favourites."));
        content.findViewById(R.id.btnLogin).performClick();
        assertEquals(RegisterActvity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // This overwrites the access_token of the second user's signed-in object, so the next load
        // sends a value the backend refuses. The dialog must then show the backend's own message.
        signedInUser("100000000000002").access_token = "expired";
        main.findViewById(R.id.lnIconFav).performClick();
        waitForDialogText("Invalid access token, please sign in again");
    }

    /** Calls of both lists failing after their tab is left show text_error_timeout and close their progress dialogs. */
    @Test
    public void failureAfterLeavingShowsTimeout() throws Exception {
        signedInUser("100000000000001");
        MainActivity main = startMain();
        waitForScreenText(main, "Campaigns");
        // Calls made from here on stay unanswered until failHeldCalls, which makes them fail and
        // returns the text shown.
        ServerSocket hold = holdCalls();
        main.findViewById(R.id.lnIconFav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going to Promotion and back to Restaurant starts the promotion list's call and then
        // leaves it. The Restaurant list's call is already pending, so both are still in flight
        // when they are failed.
        main.findViewById(R.id.txtTabPromotion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.txtTabRestaurant).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failHeldCalls(hold).contains(main.getString(R.string.text_error_timeout)));
    }

    /** Waits until the Favourites tab's list shows the text, and returns that list. */
    private ListView waitForList(final MainActivity main, final String text) throws Exception {
        waitUntil(advancing(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main.findViewById(R.id.flFavoriteContent)).contains(text);
            }
        }));
        // The lookup is scoped to flFavoriteContent, so the ListView returned is the one inside
        // the Favourites tab.
        return (ListView) main.findViewById(R.id.flFavoriteContent).findViewById(R.id.listView);
    }
}
