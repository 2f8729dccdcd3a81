/*
 * Application subclass that builds the app's shared services in onCreate and exposes them through
 * static getters, so other code can reach them without a Context. The getters return null until
 * onCreate has run. getDefaultTracker creates the analytics tracker on its first call and returns
 * the same instance afterwards.
 */
package ralrotra.it.miny;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import it.near.sdk.NearItManager;

import ralrotra.common.ui.SystemIntents;
import ralrotra.common.ui.ULog;
import ralrotra.it.miny.beacons.RegionMessageValidator;
import ralrotra.it.miny.cart.MiNyCartManager;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Singleton - Classe principale che permette di accedere alle funzioni principali dell'applicazione
 */
public class App extends MultiDexApplication {

    private static final String TAG = "App";

    //dati dell'applicazione
    private static AppData data;
    private static MiNyAppRouter router;
    //gestore delle operazioni di sistema
    private static SystemIntents systemIntents;
    private static MiNyCartManager cartManager;

    private static Context context;

    private static NearItManager nearItManager;

    private static boolean showBeaconMessages = true;

    private static ralrotra.it.miny.beacons.RegionMessageValidator regionMessageValidator;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    private Tracker mTracker;
    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is stored rather than an Activity, so holding it in a static
        // field does not keep any screen alive.
        context = getApplicationContext();
        Fabric.with(this, new Crashlytics());

        data = new AppData(this);
        router = new MiNyAppRouter();
        systemIntents = new SystemIntents(this);

        cartManager = new MiNyCartManager(this);
        nearItManager = NearItManager.getInstance();
        nearItManager.refreshConfigs();

        nearItManager.startRadar();
        regionMessageValidator = new RegionMessageValidator(this);
        JodaTimeAndroid.init(this);

        // mApp is assigned last, so getApp returns null until every service above has been
        // created.
        mApp = this;
    }

    @Override
    public void onTerminate() {
        ULog.d(TAG, "onTerminate");
        super.onTerminate();
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create a
     * tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public static App getApp() { return mApp; }

    private static App mApp;


    public static AppData getData() {
        return data;
    }

    public static MiNyAppRouter getRouter() {
        return router;
    }

    public static SystemIntents getSystemIntents() {
        return systemIntents;
    }

    public static MiNyCartManager getCartManager() {
        return cartManager;
    }

    public static NearItManager getNearItManager() {
        return nearItManager;
    }

    public static ralrotra.it.miny.beacons.RegionMessageValidator getRegionMessageValidator() {
        return regionMessageValidator;
    }

    public static boolean isShowBeaconMessages() {
        return showBeaconMessages;
    }
}
