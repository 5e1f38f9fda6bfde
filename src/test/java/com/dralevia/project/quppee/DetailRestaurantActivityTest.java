/*
 * Drives DetailRestaurantActivity for restaurant 1 under Robolectric. open() builds it and waits
 * for the title Baan Somtum before any test touches views. Several tests first post a Too spicy
 * comment from a second account through login and commentRestaurant, so the page holds comments
 * from two authors. The tests cover comment rows reused by AdapterItemComment, branch switching,
 * the map, review and favourite links, writing and deleting feedback, guest prompts and the
 * average-rating stars. The private helpers find a comment row by its text, tap a branch bubble
 * span, and read which drawable a star view was built from.
 */
package com.dralevia.project.quppee;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.dralevia.project.quppee.activity.DetailRestaurantActivity;
import com.dralevia.project.quppee.activity.RegisterActvity;
import com.dralevia.project.quppee.activity.WebActivity;
import com.dralevia.project.quppee.adapter.AdapterItemComment;
import com.dralevia.project.quppee.bubble.BubbleTextView;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.models.User;
import com.dralevia.project.quppee.view.WriteFeedBackDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Restaurant detail and its rules: only the author deletes a comment, guests asked to sign in. */
public class DetailRestaurantActivityTest extends BackendTestBase {

    @Test
    public void reusedCommentRowResetsStars() throws Exception {
        // A second account's Too spicy comment, rated 2, on branch 11 makes Too spicy position 0
        // in the loaded comments.
        JSONObject other = post("login", new JSONObject().put("facebook_id", "900").put("email", "o@example.com"));
        post("commentRestaurant", new JSONObject().put("access_token", other.getString("access_token"))
                .put("branch_id", "11").put("comment", "Too spicy").put("rating", 2));
        Restaurant restaurant = new Restaurant();
        // readJson takes the restaurant as a JSON string, so the object returned by getRestaurant
        // is turned back into text.
        restaurant.readJson(post("getRestaurant", new JSONObject().put("restaurant_id", "1")).getJSONObject("restaurant").toString());
        // The adapter needs a context, so open() supplies a live activity, and the adapter is
        // given the comments list that was just loaded.
        AdapterItemComment adapter = new AdapterItemComment(open(), restaurant.comments);
        // The star ids run from one to five, so the pattern reads from the first star to the
        // fifth.
        int[] ids = {R.id.imgStarReview1, R.id.imgStarReview2, R.id.imgStarReview3, R.id.imgStarReview4, R.id.imgStarReview5};
        View row = adapter.getView(1, null, null); // อร่อยมาก, 4 stars
        assertEquals("****-", stars(row, ids));
        // Passing row back as the convertView rebinds it for position 0, so it must drop to two
        // lit stars instead of keeping four.
        adapter.getView(0, row, null); // the row reused for Too spicy
        assertEquals("**---", stars(row, ids));
    }

    @Test
    public void restaurantSwitchesBranchAndOpensLinks() throws Exception {
        User user = signedInUser("100");
        DetailRestaurantActivity a = open();
        // The counter is one-based while setCurrentItem is zero-based, so item 1 shows 2/2 of two
        // pages.
        assertEquals("1/2", text(a, R.id.txtNumPager));
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", text(a, R.id.txtNumPager));
        // Paging moves only the counter; the hours change only after the Ari bubble tap below, to
        // 11:00 - 22:00.
        assertEquals("Daily 10:00 - 21:00", text(a, R.id.txtTime));

        // Tapping the Ari span selects that branch, and the phone, location and facilities below
        // must all follow it.
        tapBubble((BubbleTextView) a.findViewById(R.id.txtTag), "Ari");
        assertEquals("Daily 11:00 - 22:00", text(a, R.id.txtTime));
        assertEquals("02-111-1112", text(a, R.id.txtPhone));
        assertEquals("Phahonyothin Soi 7, Phaya Thai Bangkok", text(a, R.id.txtLoc));
        assertEquals("Parking\n", texts(a.findViewById(R.id.lnDetail)));
        a.findViewById(R.id.btnMap).performClick();
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?q=loc:13.7797,100.5446 (Label which you want)", nav.getDataString());
        // The map button must target the Google Maps app package, with the selected branch's
        // coordinates in the URL.
        assertEquals("com.google.android.apps.maps", nav.getComponent().getPackageName());

        a.findViewById(R.id.imgIconFav1).performClick();
        final JSONObject query = new JSONObject().put("access_token", user.access_token).put("restaurant_id", "1");
        // The query re-reads restaurant 1 with this user's access token until favourited is true.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return post("getRestaurant", query).getJSONObject("restaurant").getBoolean("favourited");
            }
        });

        a.findViewById(R.id.lnReview).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("www.example.com/reviews/baansomtum", web.getStringExtra("url"));
        assertEquals("Baan Somtum", web.getStringExtra("textheader"));
    }

    @Test
    public void feedbackReloadsAndOnlyTheAuthorMayDelete() throws Exception {
        JSONObject other = post("login", new JSONObject().put("facebook_id", "900").put("email", "o@example.com"));
        post("commentRestaurant", new JSONObject().put("access_token", other.getString("access_token"))
                .put("branch_id", "11").put("comment", "Too spicy").put("rating", 2));
        // This account must be the author of the อร่อยมาก comment, because the delete below only
        // works for its own feedback.
        User user = signedInUser("100000000000001");
        final DetailRestaurantActivity a = open();

        a.findViewById(R.id.btnWriteFeedBack).performClick();
        WriteFeedBackDialog write = (WriteFeedBackDialog) ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.edt)).setText("Great papaya salad");
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(5);
        write.findViewById(R.id.btnOK).performClick();
        // Two comments existed before (อร่อยมาก and Too spicy), so a count of (3) means the new
        // feedback was saved and the page reloaded.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.txtNumComment).equals("(3)");
            }
        });
        assertTrue(texts(a.findViewById(R.id.lnComment)).contains("Great papaya salad"));

        // Someone else's comment offers no delete.
        assertFalse(row(a, "Too spicy").performLongClick());
        // performLongClick returning false above means no listener took the long press, and
        // nothing may have been shown either.
        assertEquals("", shownDialogs());

        row(a, "อร่อยมาก").performLongClick();
        pressOk("Do you want to delete your feedback?");
        // This is checked right after OK without waiting, so the row must leave the screen at
        // once. The poll below then waits until the backend is down to two comments with no "501".
        assertEquals(-1, texts(a.findViewById(R.id.lnComment)).indexOf("อร่อยมาก"));
        final JSONObject query = new JSONObject().put("access_token", user.access_token).put("restaurant_id", "1");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray comments = post("getRestaurant", query).getJSONObject("restaurant").getJSONArray("comments");
                // Three comments less the deleted one leaves 2.
                return comments.length() == 2 && !comments.toString().contains("\"501\"");
            }
        });
    }

    @Test
    public void guestIsAskedToSignIn() throws Exception {
        DetailRestaurantActivity a = open();
        String signIn = RuntimeEnvironment.getApplication().getString(R.string.title_popup_login);
        a.findViewById(R.id.imgIconFav1).performClick();
        pressOk(signIn);
        // getNextStartedActivity consumes the register intent, so the feedback button's prompt is
        // checked on its own afterwards.
        assertEquals(RegisterActvity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnWriteFeedBack).performClick();
        waitForShown(signIn);
        // The latest dialog must be the sign-in prompt, not the feedback form.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WriteFeedBackDialog);
    }

    /**
     * The wait on the exact title keeps tests from reading views before restaurant 1 has loaded.
     */
    private DetailRestaurantActivity open() throws Exception {
        final DetailRestaurantActivity a = Robolectric.buildActivity(DetailRestaurantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailRestaurantActivity.class).putExtra("restaurant_id", "1"))
                .setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.txtTitle).equals("Baan Somtum");
            }
        });
        return a;
    }

    /** The comment row showing the text. */
    private static View row(DetailRestaurantActivity a, String comment) {
        ViewGroup list = (ViewGroup) a.findViewById(R.id.lnComment);
        // Matches by substring on each row's whole text and returns the first hit. Throwing
        // AssertionError turns a missing comment into a test failure rather than a null view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(comment)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no comment " + comment);
    }

    /** Taps the branch bubble with the label, as LinkMovementMethod does for a touch on it. */
    private static void tapBubble(BubbleTextView tag, String label) {
        Spanned text = (Spanned) tag.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The span's covered text must equal the label exactly. onClick is called straight on
            // the span, with no touch handling, and the method returns after the first match.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(label)) {
                span.onClick(tag);
                return;
            }
        }
        fail("no bubble " + label);
    }

    @Test
    public void lowerAverageAfterFeedbackUnlightsStars() throws Exception {
        // Account 100 has no comment here, so its feedback becomes the second one and the count
        // goes to (2).
        signedInUser("100");
        final DetailRestaurantActivity a = open();
        assertEquals(R.drawable.star_a, star(a, R.id.imgStarCustomerFeedback4)); // average 4
        a.findViewById(R.id.btnWriteFeedBack).performClick();
        WriteFeedBackDialog write = (WriteFeedBackDialog) ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.edt)).setText("Too salty");
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(1);
        write.findViewById(R.id.btnOK).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.txtNumComment).equals("(2)");
            }
        });
        // average 2.5: stars 3 and 4 go out again
        assertEquals(R.drawable.star_a, star(a, R.id.imgStarCustomerFeedback2));
        // From (4 + 1) / 2 = 2.5, star 2 stays star_a while star 3 shows star, so half a point
        // does not light a third star; star 1 is not checked.
        assertEquals(R.drawable.star, star(a, R.id.imgStarCustomerFeedback3));
        assertEquals(R.drawable.star, star(a, R.id.imgStarCustomerFeedback4));
    }

    /**
     * Returns the resource id the star's image drawable was created from, which tells lit (star_a)
     * from unlit (star).
     */
    private static int star(DetailRestaurantActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
