/*
 * Drives DetailRedeemActivity in two ways. In the first, it is reached from restaurant 1's
 * get-promotion button with a member signed in, and the test checks the terms, header, favouriting
 * and a redeem with PIN 1234. In the second, it is built directly from a Redeem that carries only
 * an id. That test compares the shown date with the backend's own time_text_en for the same redeem
 * rather than with a fixed string.
 */
package com.dralevia.project.quppee;

import android.content.Intent;

import com.dralevia.project.quppee.activity.DetailRedeemActivity;
import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.models.Redeem;
import com.dralevia.project.quppee.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** A restaurant's promotion ("get promotion" on the restaurant page), favourite and redeem. */
public class DetailRedeemActivityTest extends BackendTestBase {

    @Test
    public void restaurantPromotionFavouritesAndRedeems() throws Exception {
        final User user = signedInUser("100");
        final DetailRestaurantActivity restaurant = Robolectric.buildActivity(DetailRestaurantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailRestaurantActivity.class).putExtra("restaurant_id", "1"))
                .setup().get();
        waitForScreenText(restaurant, "Baan Somtum");
        restaurant.findViewById(R.id.btnGetPromotion).performClick();
        // startedActivity picks up the activity started by the button click, so the click must
        // come first.
        final DetailRedeemActivity a = startedActivity(restaurant, DetailRedeemActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting on the exact terms text means the promotion's details have loaded, not
                // merely that some text appeared.
                return text(a, R.id.txtTermCondition).equals("Dine-in only, one per table.");
            }
        });
        assertEquals("Baan Somtum", text(a, R.id.text_header));

        a.findViewById(R.id.imgIconFav1).performClick();
        waitUntilRedeemFavourited(user, "101");

        redeem(a, "1234");
        waitForShown("Reference Code: QP101-0001");
    }

    @Test
    public void showsNameDescriptionAndDate() throws Exception {
        Redeem redeem = new Redeem();
        // Only the id is set, so the name, description and date asserted below can only come from
        // the activity loading redeem 101 itself.
        redeem.id = "101";
        final DetailRedeemActivity a = Robolectric.buildActivity(DetailRedeemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailRedeemActivity.class).putExtra("redeem", redeem)).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.txtTermCondition).length() > 0;
            }
        });
        // The same redeem is fetched straight from the backend so the expected date is the
        // backend's time_text_en, not a hard-coded string.
        JSONObject loaded = post("getRedeem", new JSONObject().put("redeem_id", "101")).getJSONObject("redeem");
        assertEquals("10% off the som tum set", text(a, R.id.txtName));
        assertEquals("Get 10% off the som tum and grilled chicken set.", text(a, R.id.txtDesc));
        assertEquals(loaded.getString("time_text_en"), text(a, R.id.txtDate));
    }
}
