/*
 * Builds and holds one shared instance of each remote support component as static properties.
 * Before set runs, every nullable property is null. Calling set creates the components in
 * dependency order and passes earlier ones into later constructors. The single configuration
 * object exists from class load, is never replaced, and is shared by Scan, Presence, Conference
 * and RemoteSupportService. Callers read the components through public getters, but only set can
 * assign them.
 */
package com.galvemex.remotesupport.model.factory

import android.content.Context

import com.galvemex.remotesupport.manager.conference.ConferenceManager
import com.galvemex.remotesupport.manager.connection.ConnectionManager
import com.galvemex.remotesupport.manager.fitting.FittingManager
import com.galvemex.remotesupport.manager.monitoring.MonitoringManager
import com.galvemex.remotesupport.manager.pairing.PairingManager
import com.galvemex.remotesupport.manager.presence.PresenceManager
import com.galvemex.remotesupport.manager.scan.ScanManager
import com.galvemex.remotesupport.model.authentication.RSAuthentication
import com.galvemex.remotesupport.model.conference.Conference
import com.galvemex.remotesupport.model.configuration.RSConfiguration
import com.galvemex.remotesupport.model.connection.Connection
import com.galvemex.remotesupport.model.fitting.Fitting
import com.galvemex.remotesupport.model.fitting.FittingClient
import com.galvemex.remotesupport.model.fitting.FittingMediator
import com.galvemex.remotesupport.model.hiinfo.HiInfo
import com.galvemex.remotesupport.model.monitoring.Monitoring
import com.galvemex.remotesupport.model.pairing.Pairing
import com.galvemex.remotesupport.model.presence.Presence
import com.galvemex.remotesupport.model.remotesupport.RemoteSupportService
import com.galvemex.remotesupport.model.room.Room
import com.galvemex.remotesupport.model.scan.Scan
import com.galvemex.remotesupport.model.session.Session

class Factory {

    /**
     * The properties are mutable companion properties, so Kotlin cannot smart-cast them to
     * non-null after assignment.
     */
    companion object {
        private const val HI_INFO_FILENAME = "HiInfo.json"

        /**
         * With JvmStatic, Java callers can use Factory.getScan() and the other getters without
         * going through Companion.
         */
        @JvmStatic
        var scan: Scan? = null
            private set
        @JvmStatic
        var pairing: Pairing? = null
            private set
        @JvmStatic
        var presence: Presence? = null
            private set
        @JvmStatic
        var authentication: RSAuthentication? = null
            private set
        @JvmStatic
        var room: Room? = null
            private set
        @JvmStatic
        var conference: Conference? = null
            private set
        @JvmStatic
        var fitting: Fitting? = null
            private set
        @JvmStatic
        var connection: Connection? = null
            private set
        @JvmStatic
        var monitoring: Monitoring? = null
            private set
        /**
         * The mediator and client stay private because they are only wired into Fitting and
         * Session.
         */
        private var fittingMediator: FittingMediator? = null
        private var fittingClient: FittingClient? = null
        @JvmStatic
        var session: Session? = null
            private set
        @JvmStatic
        var hiInfo: HiInfo? = null
            private set
        /**
         * Created once and kept across repeated set calls, so parameters already set stay visible
         * to newly built components.
         */
        @JvmStatic
        val configuration = RSConfiguration()
        @JvmStatic
        var remoteSupportService: RemoteSupportService? = null
            private set

        /**
         * Calling set again replaces every component with a new instance. Any earlier references
         * that callers kept stay pointed at the old instances.
         */
        @JvmStatic
        fun set(context: Context,
                conferenceManager: ConferenceManager,
                connectionManager: ConnectionManager,
                fittingManager: FittingManager,
                monitoringManager: MonitoringManager,
                pairingManager: PairingManager,
                presenceManager: PresenceManager,
                scanManager: ScanManager) {

            hiInfo = HiInfo(context, HI_INFO_FILENAME)
            // Each constructor reads properties assigned on earlier lines. For example, moving
            // room below conference would pass null or a stale instance into Conference.
            scan = Scan(scanManager, hiInfo, configuration)
            pairing = Pairing(pairingManager)
            authentication = RSAuthentication()
            presence = Presence(presenceManager, authentication, configuration)
            room = Room(presence)
            conference = Conference(conferenceManager, room, configuration)
            connection = Connection(connectionManager, pairing)
            monitoring = Monitoring(monitoringManager)
            fittingClient = FittingClient(fittingManager, room)
            // This needs connection and fittingClient, and Session below needs both
            // fittingMediator and fitting.
            fittingMediator = FittingMediator(connection, fittingClient)
            fitting = Fitting(fittingManager, fittingMediator, room)
            session = Session(fittingMediator, fitting)
            // The non-null assertions only satisfy the type system, because these properties were
            // assigned in the lines above.
            remoteSupportService = RemoteSupportService(authentication!!,
                                                        room!!,
                                                        conference!!,
                                                        fitting!!,
                                                        configuration)
        }
    }
}
