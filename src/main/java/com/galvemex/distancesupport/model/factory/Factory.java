/*
 * Keeps one shared set of model modules and builds them from the manager objects passed to set.
 * Configuration is built first and reachability next. Then come three Authentication modules that
 * share that configuration, and after them the feature modules, each tied to one of those
 * authentications. Some constructor arguments come from a second Factory class in another package,
 * read through its static getters. Until set has run, every getter here returns null. Each later
 * call to set replaces every module with a new object.
 */
package com.galvemex.distancesupport.model.factory;

import com.galvemex.distancesupport.manager.authentication.AuthenticationManager;
import com.galvemex.distancesupport.manager.configuration.ConfigurationManager;
import com.galvemex.distancesupport.manager.emonitor.EMonitorManager;
import com.galvemex.distancesupport.manager.invite.SubscriptionManager;
import com.galvemex.distancesupport.manager.logger.LoggerManager;
import com.galvemex.distancesupport.manager.notification.NotificationManager;
import com.galvemex.distancesupport.manager.onboarding.OnboardingManager;
import com.galvemex.distancesupport.manager.profile.UserProfileManager;
import com.galvemex.distancesupport.manager.reachability.BluetoothReachabilityManager;
import com.galvemex.distancesupport.manager.reachability.InternetReachabilityManager;
import com.galvemex.distancesupport.manager.remotecontrol.RemoteControlPairingManager;
import com.galvemex.distancesupport.manager.rendezvous.RendezvousManager;
import com.galvemex.distancesupport.manager.uploader.UploadManager;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.distancesupport.model.emonitor.EMonitor;
import com.galvemex.distancesupport.model.invite.Subscription;
import com.galvemex.distancesupport.model.logger.Logger;
import com.galvemex.distancesupport.model.notification.Notification;
import com.galvemex.distancesupport.model.onboarding.Onboarding;
import com.galvemex.distancesupport.model.profile.UserProfile;
import com.galvemex.distancesupport.model.reachability.Reachability;
import com.galvemex.distancesupport.model.remotesupport.RemoteSupport;
import com.galvemex.distancesupport.model.rendezvous.Rendezvous;
import com.galvemex.distancesupport.model.uploader.Uploader;
import com.galvemex.remotesupport.manager.pairing.PairingManager;

/**
 * Callers reach the modules through the static instance and never construct the class directly,
 * because the constructor is private.
 */
public class Factory {
    /**
     * Created eagerly when the class loads. The field is public and not final, so it is whatever
     * object was last assigned to it.
     */
    public static Factory instance = new Factory();

    /**
     * The three authentications differ only in the manager each wraps. Which feature modules use
     * which authentication is decided in set.
     */
    private Authentication b2cAuthentication;
    private Authentication m2mAuthentication;
    private Authentication anyAuthentication;
    private Onboarding onboarding;
    private Reachability reachability;
    private Logger logger;
    private Subscription subscription;
    private UserProfile userProfile;
    private EMonitor eMonitor;
    private Notification notification;
    private Configuration configuration;
    private Uploader uploader;
    private Rendezvous rendezvous;
    /**
     * Stored as received rather than wrapped in a model module, unlike the other managers.
     */
    private RemoteControlPairingManager remoteControlPairingManager;
    private RemoteSupport remoteSupport;

    private Factory() {
    }

    /**
     * Wires every module in dependency order. A module is constructed only after the modules it
     * takes as arguments. Modules held by callers from an earlier call stay the old objects. The
     * other package's Factory getters are read here, so their modules should exist before this
     * runs.
     */
    public void set(
        AuthenticationManager m2mAuthenticationManager,
        AuthenticationManager b2cAuthenticationManager,
        AuthenticationManager anyAuthenticationManager,
        BluetoothReachabilityManager bluetoothReachabilityManager,
        InternetReachabilityManager internetReachabilityManager,
        LoggerManager loggerManager,
        OnboardingManager onboardingManager,
        PairingManager pairingManager,
        SubscriptionManager subscriptionManager,
        UserProfileManager userProfileManager,
        EMonitorManager eMonitorManager,
        NotificationManager notificationManager,
        ConfigurationManager configurationManager,
        UploadManager uploadManager,
        RendezvousManager rendezvousManager,
        RemoteControlPairingManager remoteControlPairingManager)
    {
        // Built first because all later modules except reachability take it as a constructor
        // argument.
        configuration = new Configuration(configurationManager);
        reachability = new Reachability(
			bluetoothReachabilityManager,
			internetReachabilityManager);
        // Each Authentication wraps its own manager but receives the same Configuration object.
        m2mAuthentication = new Authentication(m2mAuthenticationManager, configuration);
        b2cAuthentication = new Authentication(b2cAuthenticationManager, configuration);
        anyAuthentication = new Authentication(anyAuthenticationManager, configuration);

        // Onboarding is the only module tied to the m2m authentication. Subscription, UserProfile,
        // Notification and Logger all use the b2c one.
        onboarding = new Onboarding(onboardingManager, m2mAuthentication, configuration);
        subscription = new Subscription(subscriptionManager, b2cAuthentication, configuration);
        userProfile = new UserProfile(userProfileManager, b2cAuthentication, configuration);
        notification = new Notification(notificationManager, b2cAuthentication, configuration);
        logger = new Logger(loggerManager, b2cAuthentication, configuration);

        // Must be built before eMonitor, which receives this uploader. It combines the pairing
        // manager, the "any" authentication and reachability.
        uploader = new Uploader(uploadManager,
            pairingManager,
            anyAuthentication,
            reachability,
            configuration);

        // Takes monitoring from the other package's Factory, so both factories hand out the same
        // monitoring object the other Factory returns.
        eMonitor = new EMonitor(eMonitorManager,
            b2cAuthentication,
            com.galvemex.remotesupport.model.factory.Factory.getMonitoring(),
            uploader,
            configuration);
        // Uses the "any" authentication plus pairing and monitoring from the other package's
        // Factory.
        rendezvous = new Rendezvous(rendezvousManager,
            anyAuthentication,
            com.galvemex.remotesupport.model.factory.Factory.getPairing(),
            com.galvemex.remotesupport.model.factory.Factory.getMonitoring(),
            configuration);

        // The getters are read through the static instance. When set is invoked on that instance,
        // they return the anyAuthentication and configuration assigned just above.
        remoteSupport=new RemoteSupport(
                com.galvemex.remotesupport.model.factory.Factory.getRemoteSupportService(),
                instance.getAnyAuthentication(),
                com.galvemex.remotesupport.model.factory.Factory.getAuthentication(),
                instance.getConfiguration(),
                com.galvemex.remotesupport.model.factory.Factory.getConfiguration()
        );
        this.remoteControlPairingManager =remoteControlPairingManager;
    }

    // =========================================================================
    // Modules
    // =========================================================================

    public Authentication getM2mAuthentication() { return m2mAuthentication; }

    public Authentication getB2cAuthentication() { return b2cAuthentication; }

    public Authentication getAnyAuthentication() { return anyAuthentication; }

    public Logger getLogger() { return logger; }

    public Onboarding getOnboarding() { return onboarding; }

    public Reachability getReachability() { return reachability; }

    public Subscription getSubscription() { return subscription; }

    public UserProfile getUserProfile() { return userProfile; }

    public EMonitor getEmonitor() {
        return eMonitor;
    }

    public Notification getNotification() { return notification; }

    public Configuration getConfiguration() { return configuration; }

    public Uploader getUploader() { return uploader; }

    public Rendezvous getRendezvous() { return rendezvous; }

    public RemoteControlPairingManager getRemoteControlPairingManager() {return remoteControlPairingManager; }

    public RemoteSupport getRemoteSupport() {
        return remoteSupport;
    }
}
