/*
 * Builds the app's manager objects once per process, registers them in the two shared factories,
 * and then fills the shared Configuration from bundled defaults, from Firebase Remote Config
 * (except in China builds) and from per-device values. getInstance creates the single instance
 * lazily. The constructor runs initModel first, so the factory's configuration already exists when
 * the asynchronous remote fetch completes and writes into it. Remote Config keys are filtered by a
 * prefix chosen from the flavor and copied in with that prefix removed. This happens once during
 * startup and again after the fetch if it succeeds. Analytics events reported by MobileCoreManager
 * come back through onAnalyticsLogger and go to the factory's logger.
 */
package com.galvemex.phonak.dsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galvemex.distancesupport.common.preferences.AnalyticsPreferences;
import com.galvemex.distancesupport.manager.common.reachability.BluetoothReachabilityManagerCommon;
import com.galvemex.distancesupport.manager.common.reachability.InternetReachabilityManagerCommon;
import com.galvemex.distancesupport.manager.ds.authentication.AnyAuthenticationManagerDS;
import com.galvemex.distancesupport.manager.ds.authentication.B2cAuthenticationManagerDS;
import com.galvemex.distancesupport.manager.ds.authentication.M2mAuthenticationManagerDS;
import com.galvemex.distancesupport.manager.ds.configuration.ConfigurationManagerDS;
import com.galvemex.distancesupport.manager.ds.emonitor.EMonitorManagerDS;
import com.galvemex.distancesupport.manager.ds.logging.LoggerManagerDS;
import com.galvemex.distancesupport.manager.ds.notification.NotificationManagerDS;
import com.galvemex.distancesupport.manager.ds.onboarding.OnboardingManagerDS;
import com.galvemex.distancesupport.manager.ds.profile.UserProfileManagerDS;
import com.galvemex.distancesupport.manager.ds.rendezvous.RendezvousManagerDS;
import com.galvemex.distancesupport.manager.ds.subscription.SubscriptionManagerDS;
import com.galvemex.distancesupport.manager.upload.EventQueue;
import com.galvemex.distancesupport.manager.upload.UploadManagerDS;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.phonak.dsapp.navigation.AppActivityNavigator;
import com.galvemex.phonak.dsapp.views.bluetooth.BluetoothOffManager;
import com.galvemex.phonak.dsapp.views.helper.FlavorHandlerKt;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlInitializer;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlPairingManager;
import com.galvemex.remotecontrol.interfacemodel.RemoteControl;
import com.galvemex.remotesupport.manager.ds.conference.ConferenceManagerDS;
import com.galvemex.remotesupport.manager.ds.fitting.FittingManagerDS;
import com.galvemex.remotesupport.manager.ds.presence.PresenceManagerDS;
import com.galvemex.remotesupport.manager.ds.shared.IceLink;
import com.galvemex.remotesupport.manager.mobilecore.MobileCoreAnalyticsLoggerListener;
import com.galvemex.remotesupport.manager.mobilecore.MobileCoreManager;
import com.galvemex.remotesupport.model.factory.Factory;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Implements the mobile-core analytics listener because initModel passes this instance to
 * MobileCoreManager as its event sink.
 */
public final class ModelManager implements MobileCoreAnalyticsLoggerListener {
    private static final String TAG = App.class.getSimpleName();
    /**
     * Holds the single instance. It is assigned only after the constructor returns normally.
     */
    private static ModelManager manager = null;
    /**
     * The package name of App, used as the SharedPreferences file name that stores the instance
     * id.
     */
    private static final String APP_KEY = Objects.requireNonNull(App.class.getPackage()).getName();
    private static final String APP_INSTANCE_ID = "instance_id";
    /**
     * Set only by initRemoteConfig, so it stays null in China builds, where neither
     * initRemoteConfig nor fetchFromRemoteConfig is called.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static final String PRODUCTION_PREFIX = "PRODUCTION_";
    private static final String DEVELOP_PREFIX = "TEST_";
    private static final String EASYLINE_PRODUCTION_PREFIX = "EASYLINE_PRODUCTION_";
    private static final String EASYLINE_DEVELOP_PREFIX = "EASYLINE_TEST_";

    /**
     * Synchronized so that concurrent first calls construct only one instance. The key and context
     * are used only by the call that constructs it, and later calls ignore their arguments.
     */
    public static synchronized ModelManager getInstance(String key, Context context) {
        if (manager == null) {
            manager = new ModelManager(key, context);
        }
        return manager;
    }

    /**
     * The order matters. initRemoteConfig must set mFirebaseRemoteConfig before
     * fetchFromRemoteConfig uses it, and initModel must have registered the factory before the
     * fetch callback asks it for the configuration.
     */
    private ModelManager(String key, Context context) {
        initModel(key, context);
        if (!FlavorHandlerKt.isChina()) {
            initRemoteConfig();
            fetchFromRemoteConfig();
        }
        initActivityNavigator();
    }

    private void initActivityNavigator() {
        ActivityNavigator.sharedInstance = new AppActivityNavigator();
    }

    /**
     * The remote-support and distance-support factories must both be filled before anything reads
     * the configuration or the logger from them. Every later step in the try block depends on
     * that.
     */
    private void initModel(String key, Context context) {
        // Manually log firebase events
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        try {

            M2mAuthenticationManagerDS m2mAuthenticationManagerDS = new M2mAuthenticationManagerDS();

            B2cAuthenticationManagerDS b2cAuthenticationManagerDS = new B2cAuthenticationManagerDS();

            AnyAuthenticationManagerDS anyAuthenticationManagerDS = new AnyAuthenticationManagerDS();

            BluetoothReachabilityManagerCommon bluetoothReachabilityManagerCommon = new BluetoothReachabilityManagerCommon(context.getApplicationContext());

            ConferenceManagerDS conferenceManagerDS = new ConferenceManagerDS(context);

            MobileCoreManager mobileCoreManager = new MobileCoreManager(context, this);

            FittingManagerDS fittingManagerDS = new FittingManagerDS();

            InternetReachabilityManagerCommon internetReachabilityManagerCommon = new InternetReachabilityManagerCommon(context);

            // The logger receives the persisted instance id, the build version name and code, and
            // the caller's key.
            LoggerManagerDS loggerManagerDS =  new LoggerManagerDS(firebaseAnalytics, getInstanceId(context),BuildConfig.VERSION_NAME,BuildConfig.VERSION_CODE, context, key);

            OnboardingManagerDS onboardingManagerDS = new OnboardingManagerDS(context);

            PresenceManagerDS presenceManagerDS = new PresenceManagerDS();

            SubscriptionManagerDS subscriptionManagerDS = new SubscriptionManagerDS(context);

            UserProfileManagerDS userProfileManagerDS = new UserProfileManagerDS(context);

            EMonitorManagerDS emonitorManagerDS = new EMonitorManagerDS(context);

            NotificationManagerDS notificationManagerDS = new NotificationManagerDS(context);

            ConfigurationManagerDS configurationManagerDS = new ConfigurationManagerDS(context);

            UploadManagerDS uploadManagerDS = new UploadManagerDS(context, key, new EventQueue());

            RendezvousManagerDS rendezvousManagerDS = new RendezvousManagerDS(context);

            RemoteControlConnectionManager.Companion.initialize(mobileCoreManager);

            // Built from MobileCoreManager's info database glue and its mobile core, so it must
            // follow the MobileCoreManager construction above.
            RemoteControl remoteControl = new RemoteControlInitializer(mobileCoreManager.getInfoDbGlue(), mobileCoreManager.getMobileCore(), context).initialize();

            RemoteControlPairingManager remoteControlPairingManager = new RemoteControlPairingManager(remoteControl);

            // The same MobileCoreManager fills four of the remote-support factory's roles.
            Factory.set(context, conferenceManagerDS, mobileCoreManager, fittingManagerDS, mobileCoreManager, mobileCoreManager, presenceManagerDS, mobileCoreManager);

            com.galvemex.distancesupport.model.factory.Factory.instance.set(m2mAuthenticationManagerDS, b2cAuthenticationManagerDS, anyAuthenticationManagerDS, bluetoothReachabilityManagerCommon, internetReachabilityManagerCommon, loggerManagerDS, onboardingManagerDS, mobileCoreManager, subscriptionManagerDS, userProfileManagerDS, emonitorManagerDS, notificationManagerDS, configurationManagerDS, uploadManagerDS, rendezvousManagerDS, remoteControlPairingManager);

            Configuration config = com.galvemex.distancesupport.model.factory.Factory.instance.getConfiguration();

            // The bundled XML defaults are set before the Remote Config values, so remote values
            // with the same name are written after them.
            loadActiveConfiguration(config);

            if (!FlavorHandlerKt.isChina()) {
                applyFirebaseRemoteConfig(config);
            }
            // set device specific params
            String instanceId = getInstanceId(context);
            // Uses the same persisted id as the logger. getInstanceId created and stored it on the
            // first call, so this call reads it back.
            config.setParameter("DSM_PARAM_PRESENCE_INSTANCE_ID_KEY", instanceId);
            config.setParameter("DSM_PARAM_CONFERENCE_TECHNOLOGY_IMPL_VERSION", IceLink.getBuildVersion());
            // Read after the remote values were applied, so the license key can come from Remote
            // Config at startup. Values from the later fetch update the parameter but are not
            // passed to IceLink again here.
            String licenseKey = config.getParameter("ICELINK3_LICENSE_KEY");
            IceLink.setLicenceKey(licenseKey);

            // The user's saved analytics consent is pushed to the logger at startup.
            boolean analyticsEnabled = AnalyticsPreferences.isAnalyticsUsageDataCollectionEnabled(context.getApplicationContext());
            com.galvemex.distancesupport.model.factory.Factory.instance.getLogger().setAnalyticsEnabled(analyticsEnabled);

            AuthenticationHelper.applySavedCredentials(context);

            new BluetoothOffManager(context.getApplicationContext());


        } catch (Exception | Error e) {
            // Any failure, a missing native library's Error too, is logged and rethrown, so no
            // partly built instance is cached and a later getInstance call tries again.
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a random UUID that is created on first use and kept across launches. apply() updates
     * the in-memory preferences at once, so a second call in the same process returns the same id.
     */
    private String getInstanceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(APP_KEY, Context.MODE_PRIVATE);
        String instanceId = prefs.getString(APP_INSTANCE_ID, null);
        if (null == instanceId) {
            instanceId = UUID.randomUUID().toString();
            prefs.edit().putString(APP_INSTANCE_ID, instanceId).apply();
        }
        return instanceId;
    }

    /**
     * Prefix selection: non-EasyLine production uses PRODUCTION_ and non-production uses TEST_.
     * EasyLine overrides both with EASYLINE_PRODUCTION_ or EASYLINE_TEST_. For example, in a
     * production build the key PRODUCTION_ICELINK3_LICENSE_KEY becomes the parameter
     * ICELINK3_LICENSE_KEY.
     */
    private void applyFirebaseRemoteConfig(Configuration config) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String prefix = DEVELOP_PREFIX;
        if (FlavorHandlerKt.isProduction())
            prefix = PRODUCTION_PREFIX;
        if(FlavorHandlerKt.isEasyLine()){
            prefix = EASYLINE_DEVELOP_PREFIX;
            if (FlavorHandlerKt.isProduction()) {
                prefix = EASYLINE_PRODUCTION_PREFIX;
            }
        }
        Log.d(TAG, "Firebase Prefix = " + prefix);
        // Each returned key starts with the prefix, and the prefix has no regex metacharacters, so
        // replaceFirst removes exactly the leading prefix.
        for (String key : remoteConfig.getKeysByPrefix(prefix))
            config.setParameter(key.replaceFirst(prefix, ""), remoteConfig.getString(key));
    }

    private void loadActiveConfiguration(Configuration config) {
        int active_configuration = R.xml.config_defaults;
        config.setConfiguration(active_configuration);
    }

    private void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 12 hours is 43200 seconds. Fetches within that interval are served from the cached
        // values instead of the network.
        long cacheExpiration = TimeUnit.HOURS.toSeconds(12); // 12 hours.

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
    }

    /**
     * Runs asynchronously. On success it copies the newly fetched values into the factory
     * configuration, and on failure it only logs, so the earlier values stay in place.
     */
    private void fetchFromRemoteConfig() {
        Log.i(TAG, "start fetching firebase config");

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.i(TAG, "Remote Config Fetch Succeeded");
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        mFirebaseRemoteConfig.activateFetched();
                        applyFirebaseRemoteConfig(com.galvemex.distancesupport.model.factory.Factory.instance.getConfiguration());
                    } else {
                        Log.w(TAG, "Remote Config Fetch Failed");
                    }
                });
    }

    @Override
    public void onAnalyticsLogger(String eventName, Bundle bundle) {
        // Forwards each event unchanged to the logger registered in the distance-support factory.
        com.galvemex.distancesupport.model.factory.Factory.instance.getLogger().logEvent(eventName, bundle);
    }
}
