/*
 * The app's own GlobalApplication as the host starts it (named by application= in robolectric.properties): the
 * Bazaar billing stand-in is registered before the app's onCreate runs, as Bazaar is installed on a phone before
 * the app starts, so the billing setup the app does at launch reaches it. Like a new process, each start has no
 * earlier Bazaar load behind GlobalApplication's 30 s throttle.
 */
package ir.ellarix.host;

import ir.ellarix.ghasedak.GlobalApplication;

import org.robolectric.util.ReflectionHelpers;

public class HostApplication extends GlobalApplication {

    @Override
    public void onCreate() {
        BazaarBillingStandIn.install(this);
        // Robolectric keeps statics from a class's earlier tests
        ReflectionHelpers.setStaticField(GlobalApplication.class, "lastBazzarLoad", 0L);
        super.onCreate();
    }
}
