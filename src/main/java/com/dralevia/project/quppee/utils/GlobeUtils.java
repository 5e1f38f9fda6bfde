package com.dralevia.project.quppee.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.dralevia.project.quppee.models.Distance;
import com.dralevia.project.quppee.models.PriceRange;
import com.dralevia.project.quppee.models.Redeem;
import com.dralevia.project.quppee.models.Restaurant;
import com.dralevia.project.quppee.models.TypeFood;
import com.dralevia.project.quppee.models.User;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * The app's shared state and small helpers.
 */
public class GlobeUtils {

    /**
     * The signed-in user, or null for a guest.
     */
    public static User user;
    public static boolean isUpdate = false;
    /**
     * 1 picks the Thai texts, any other value the English ones.
     */
    public static int lang = 0;
    /**
     * The last location fix, sent with the requests.
     */
    public static double latitude;
    public static double longitude;
    public static int widthScreen;

    /**
     * Filter options from the last search reply.
     */
    public static ArrayList<PriceRange> priceRangeArrayList = new ArrayList<PriceRange>();
    public static ArrayList<Distance> distanceArrayList = new ArrayList<Distance>();
    public static ArrayList<TypeFood> typeFoodArrayList = new ArrayList<TypeFood>();

    public static ArrayList<Redeem> redeemFavArrayList;
    public static ArrayList<Restaurant> restaurantFavArrayList;

    public static void getScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        widthScreen = metrics.widthPixels;
    }

    public static String getText(String en, String th) {
        return lang == 1 ? th : en;
    }

    public static String getLinkImageFaceBook(String facebook_id) {
        return "https://graph.facebook.com/" + facebook_id + "/picture?type=large";
    }

    /**
     * SHA-1 of the UTF-8 bytes, as lower-case hex.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] hash = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
