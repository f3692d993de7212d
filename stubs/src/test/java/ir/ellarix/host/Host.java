/*
 * The host's part, as an Android device would do it around the app, under Robolectric: starts the stub server,
 * grants the permissions the manifest asks for (as an install does for the app's old targetSdk), hands back the
 * Bazaar billing stand-in (registered by HostApplication before the app starts), runs the main looper's clock
 * while background requests answer, starts the services and activities the app asks for, and reads what a screen
 * shows. Used by StartApp and the tests.
 */
package ir.ellarix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Server up, permissions granted; hands back the billing stand-in HostApplication registered. */
    public static BazaarBillingStandIn install() throws Exception {
        StubServer.start();
        Application app = app();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        return BazaarBillingStandIn.installed();
    }

    /** Lets clock time pass on the main looper in steps, giving background threads real time to answer. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            startServices();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs until the condition holds or ten seconds of real time pass; returns whether it holds. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            run(50);
        }
        return condition.getAsBoolean();
    }

    /** Starts each service the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // a bound service (billing), connected by Robolectric
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Builds a new instance for every start, so onCreate runs each time and every
                // start gets startId 1. Android keeps one running instance, calls onCreate once
                // and numbers later starts 2, 3 and on.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the next activity the app asked for, or returns null. */
    @SuppressWarnings("unchecked")
    public static Activity nextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The texts a user sees: the top dialog if one shows, else the activity. */
    public static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        } else {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        List<String> texts = new ArrayList<String>();
        collect(toast.getView(), texts);
        return texts.isEmpty() ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof ViewPager && child.getLeft() != group.getScrollX()) {
                    continue; // a page beside the one shown
                }
                collect(child, texts);
            }
        }
    }
}
