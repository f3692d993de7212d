/*
 * Static helpers that build intents and start them from a given context. The message-list
 * overloads all reach the four-argument version, which stores position, search text and liked flag
 * as extras; the shorter ones pass null search text and false. The store-page helper tries an
 * app-scheme link first and opens the web address only when starting the first chooser throws.
 */
package ir.ellarix.ghasedak.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.fragment.AboutEllarixFragment;

public class ActivityUtil {

    //-----------------------------------------------------------------(1)-----About Us
    public static void startAboutUsActivity(Context context) {
        Intent intent = new Intent(context, AboutEllarixFragment.class);
        context.startActivity(intent);
    }

    //-----------------------------------------------------------------(2)-------Start Activity
    public static void startActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    //-----------------------------------------------------------------(2)-------startBazaarGhsedakPage
    public static void startBazaarGhsedakPage(Context mContext) {
        final String url = "bazaar://details?id=ir.ellarix.ghasedak";
        final String urlWeb = "http://cafebazaar.ir/app/?id=ir.ellarix.ghasedak";
        try {
            // Any exception from this start sends control to the fallback below; an exception from
            // the fallback start is not caught and reaches the caller.
            mContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)), ""));
        } catch (Exception e) {
            mContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlWeb)), ""));
        }
    }

    //-----------------------------------------------------------------(2)-------Start Message List Activity (Pager)

    public static void startMessageListFragmentActivity(Context context, final int position, String searchText, boolean isLiked) {
        Intent intent = new Intent(context, MessageListFragmentActivity.class);
        // These key strings are the only link to the receiving side, which has to read the same
        // names to get the values back.
        intent.putExtra("position", position);
        intent.putExtra("search_text", searchText);
        intent.putExtra("is_liked", isLiked);
        context.startActivity(intent);
    }

    /**
     * Takes an Activity, which is a Context, and passes null as the search text.
     */
    public static void startMessageListFragmentActivity(Activity activity, final int position, boolean isLiked) {
        startMessageListFragmentActivity(activity, position, null, isLiked);
    }

    public static void startMessageListFragmentActivity(Context context, int position, String searchText) {
        startMessageListFragmentActivity(context, position, searchText, false);
    }

    public static void startMessageListFragmentActivity(Context context, int position) {
        startMessageListFragmentActivity(context, position, null, false);
    }

    //-----------------------------------------------------------------(2)-------startBazaarWeb
    public static void startBazaarWebPage(Context context) {
        // Starts the view intent directly, with no chooser or fallback, so startActivity throws
        // ActivityNotFoundException when no app can open the link.
        Intent bazaar = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://getbazaar.com/fa/"));
        context.startActivity(bazaar);
    }

}
