/*
 * Sends Google Analytics hits through EasyTracker. The two enums turn each constant's numeric id
 * into the text sent as event category or action; sendEvent builds an event from those texts plus
 * a label and value, sends it, then logs the same four fields. sendPageName sets the screen-name
 * field on the tracker first and then sends an app-view hit, so that hit carries the given name.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AnalyticsUtil {


    //------------------------------------------------------------enumerator
    public enum GaEventCategory {
        CONTENT(0), NAVIGATION(1);
        private final int mId;

        GaEventCategory(int id) {
            mId = id;
        }

        /**
         * The switch is on mId, not on the ordinal; ids here equal ordinals, and any id without a
         * case is sent as "unknown".
         */
        String getName() {
            String name;
            switch (mId) {
                case 0:
                    name = "Content";
                    break;
                case 1:
                    name = "Navigation";
                    break;
                default:
                    name = "unknown";
                    break;
            }
            return name;
        }
    }

    public enum GaEventAction {
        /**
         * Each id has a case in getName below; a new constant needs a matching case or its action
         * is reported as "unknown".
         */
        VIEW_ALL(0), VIEW_HOT(1), VIEW_Trend(2), VIEW_LIKED(3), VIEW_NEW(4), UPDATE(5), SEARCH(6), LEFT_DRAWER(7), RIGHT_DRAWER(8), MENU_ITEM(9), SWEEP_CATEGORY(10);
        private final int mId;

        GaEventAction(int id) {
            mId = id;
        }

        /**
         * Maps ids 0 to 10 to the action texts, for example SWEEP_CATEGORY (10) becomes
         * "Sweep_category".
         */
        String getName() {
            String name;
            switch (mId) {
                case 0:
                    name = "View_All";
                    break;
                case 1:
                    name = "View_Hot";
                    break;
                case 2:
                    name = "View_Trend";
                    break;
                case 3:
                    name = "View_Liked";
                    break;
                case 4:
                    name = "View_New";
                    break;
                case 5:
                    name = "Update";
                    break;
                case 6:
                    name = "Search";
                    break;
                case 7:
                    name = "Left_drawer";
                    break;
                case 8:
                    name = "Right_drawer";
                    break;
                case 9:
                    name = "Menu_item";
                    break;
                case 10:
                    name = "Sweep_category";
                    break;
                default:
                    name = "unknown";
                    break;
            }
            return name;
        }
    }

    //------------------------------------------------------------sendEvent
    public static void sendEvent(Context context, GaEventCategory eventCategory, GaEventAction eventAction, String lable) {
        // Events sent without a value carry 0.
        sendEvent(context, eventCategory, eventAction, lable, 0L);
    }

    public static void sendEvent(Context context, GaEventCategory eventCategory, GaEventAction eventAction, String lable, long value) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        // Category and action must be non-null, since getName is called on both while the event is
        // built.
        easyTracker.send(
                MapBuilder
                        .createEvent(eventCategory.getName(),     // Event category (required)
                                eventAction.getName(),  // Event action (required)
                                lable,   //Event label
                                value)   // Event value
                        .build()
        );
        // Logging happens after send, so the log line appears only if building and sending did not
        // throw.
        Logg.i("AnalyticsUtil.sendEvent   " + eventCategory.getName() + "   " + eventAction.getName() + "   " + lable + "   "+ value);
    }

    //------------------------------------------------------------sendPageName
    public static void sendPageName(Context context, String routeName) {
        // "&cd" is the screen-name parameter; set stores it on the tracker, so it is in place when
        // the app-view hit below is built and sent.
        EasyTracker.getInstance(context).set("&cd", routeName);
        EasyTracker.getInstance(context).send(MapBuilder.createAppView().build());
    }
}
