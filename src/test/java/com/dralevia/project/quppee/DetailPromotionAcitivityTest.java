/*
 * Drives DetailPromotionAcitivity under Robolectric, and each test opens a promotion by redeem_id
 * through open(), which waits until its name is shown. The first test signs in and checks the
 * restaurant texts, the branch marker's navigation link, favouriting, a wrong and then a right
 * PIN, and the link to the restaurant page. The second covers a promotion already sold out when
 * loaded, and one sold out by another account after loading. The third runs as a guest. sha1
 * rebuilds the confirm token for the second account's redeems, and field reads private fields of
 * the map object by reflection.
 */
package com.dralevia.project.quppee;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dralevia.project.quppee.activity.DetailPromotionAcitivity;
import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.models.User;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotion detail and its rules: redeem PIN, sold-out refusal, guests asked to sign in. */
public class DetailPromotionAcitivityTest extends BackendTestBase {

    @Test
    public void promotionRedeemsWithPinAndLinksToRestaurant() throws Exception {
        // Signing in before opening makes favourite and redeem run as a member, unlike in
        // guestIsAskedToSignIn.
        User user = signedInUser("100");
        DetailPromotionAcitivity a = open("101");
        assertEquals("Baan Somtum", text(a, R.id.txtRestaurantName));
        assertEquals("Siam Square Soi 3, Pathum Wan Bangkok", text(a, R.id.txtRestaurantAddress));

        // The branch's marker; tapping it offers Google Maps navigation to it.
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // field reads the map's private markers list, and exactly one marker is expected for the
        // promotion's branch.
        List<Marker> markers = field(map, "markers");
        assertEquals(1, markers.size());
        GoogleMap.OnMarkerClickListener onMarker = field(map, "onMarkerClickListener");
        // Invoking the listener directly acts as a tap on the marker. It must raise a chooser
        // dialog whose item 0 starts an intent with the branch coordinates in its URL.
        onMarker.onMarkerClick(markers.get(0));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        assertEquals("http://maps.google.com/maps?q=loc:13.7457,100.534 (Label which you want)",
                shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.imgIconFav1).performClick();
        waitUntilRedeemFavourited(user, "101");

        // The wrong PIN goes first. Its error must be dismissed with OK and still leave the
        // promotion redeemable with the right PIN, which yields the reference code.
        redeem(a, "0000");
        pressOk("Wrong PIN");
        redeem(a, "1234");
        waitForShown("Reference Code: QP101-0001");

        a.findViewById(R.id.txtFullDetail).performClick();
        Intent restaurant = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailRestaurantActivity.class.getName(), restaurant.getComponent().getClassName());
        // The full-detail link must carry restaurant id 1 as a string extra.
        assertEquals("1", restaurant.getStringExtra("restaurant_id"));
    }

    @Test
    public void soldOutPromotionIsRefused() throws Exception {
        signedInUser("100");
        // Loaded sold out: the button is greyed and starts no redeem.
        DetailPromotionAcitivity soldOut = open("104");
        soldOut.findViewById(R.id.btnRedeem).performClick();
        // Running the main looper's queued tasks gives any redeem the click started a chance to
        // show a dialog, so the empty shownDialogs check below means something.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.border_circle_gray2, shadowOf(soldOut.findViewById(R.id.btnRedeem).getBackground()).getCreatedFromResId());
        assertEquals("", shownDialogs());

        // Sold out after the page loaded: the backend's refusal is shown and no PIN is asked.
        DetailPromotionAcitivity a = open("105");
        // A second account redeems 105 after this page has loaded, so the page still shows the
        // promotion as available when its button is tapped.
        JSONObject other = post("login", new JSONObject().put("facebook_id", "900").put("email", "o@example.com"));
        String token = other.getString("access_token");
        for (int i = 0; i < 10; i++) {
            JSONObject use = post("useRedeem", new JSONObject().put("access_token", token).put("redeem_id", "105"));
            // The confirm token is the lowercase SHA-1 hex of this redeem_token, this account's
            // access token and the fixed suffix, joined in that order.
            post("confirmRedeem", new JSONObject().put("access_token", token).put("redeem_id", "105")
                    .put("redeem_confirm_token", sha1(use.getString("redeem_token") + token + "5555")));
        }
        a.findViewById(R.id.btnRedeem).performClick();
        waitForShown("This promotion is sold out");
        // After the refusal, no PIN dialog may be open.
        assertTrue(pinDialog() == null);
    }

    @Test
    public void guestIsAskedToSignIn() throws Exception {
        DetailPromotionAcitivity a = open("101");
        a.findViewById(R.id.imgIconFav1).performClick();
        // OK on the sign-in prompt must start RegisterActvity. The redeem button must then raise
        // the same prompt instead of the PIN dialog.
        pressOk(RuntimeEnvironment.getApplication().getString(R.string.title_popup_login));
        assertEquals(RegisterActvity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnRedeem).performClick();
        waitForShown(RuntimeEnvironment.getApplication().getString(R.string.title_popup_login));
        assertTrue(pinDialog() == null);
    }

    /**
     * setup() brings the activity to resumed, and the wait on a non-empty name keeps tests from
     * touching views before the promotion is shown.
     */
    private DetailPromotionAcitivity open(String redeemId) throws Exception {
        final DetailPromotionAcitivity a = Robolectric.buildActivity(DetailPromotionAcitivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailPromotionAcitivity.class).putExtra("redeem_id", redeemId))
                .setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.txtName).length() > 0;
            }
        });
        return a;
    }

    /**
     * Hex-encodes the SHA-1 digest of the UTF-8 bytes with two lowercase digits per byte. For a
     * byte of -1, Formatter adds 256 and prints ff, so the result is always 40 characters.
     */
    private static String sha1(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
