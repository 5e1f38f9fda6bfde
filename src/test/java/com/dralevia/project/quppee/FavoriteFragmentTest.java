package com.dralevia.project.quppee;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.dralevia.project.quppee.activity.MainActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the Favourites tab. */
public class FavoriteFragmentTest extends JobTestBase {

    @Test
    public void listsBothTabsAndRemovesWithConfirmation() throws Exception {
        User user = signedInUser("100000000000001");
        post("favouriteBranch", new JSONObject().put("access_token", user.access_token).put("branch_id", "11").put("favourite", true));
        post("favouriteRedeem", new JSONObject().put("access_token", user.access_token).put("redeem_id", "102").put("favourite", true));
        final MainActivity main = startMain();
        main.findViewById(R.id.lnIconFav).performClick();
        final ListView list = waitForRows(main, "Baan Somtum");
        assertTrue(texts(list).contains("Siam Square"));

        list.getChildAt(0).findViewById(R.id.imgIconFav1).performClick();
        waitForDialogText("ต้องการลบรายการนี้ออกจาก Favorite");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return list.getAdapter().getCount() == 0
                        && post("getFavouriteRestaurant", new JSONObject().put("access_token", GlobeUtils().access_token))
                        .getJSONArray("restaurants").length() == 0;
            }
        });

        main.findViewById(R.id.txtTabPromotion).performClick();
        ListView promotions = waitForRows(main, "Free cake with any drink");
        assertTrue(texts(promotions).contains("Sweet Time Cafe"));
    }

    private User GlobeUtils() {
        return com.dralevia.project.quppee.utils.GlobeUtils.user;
    }

    /** Waits until the Favourites tab's list shows the text, and returns that list. */
    private ListView waitForRows(final MainActivity main, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = main.findViewById(R.id.flFavoriteContent).findViewById(R.id.listView);
                return list != null && texts(list).contains(text);
            }
        });
        return (ListView) main.findViewById(R.id.flFavoriteContent).findViewById(R.id.listView);
    }
}
