/*
 * Forwards the shared session state and its error text to a view. Attaching a view registers the
 * presenter with the session source, and passing null unregisters it. The initial state goes to
 * the view with a null error, and later changes carry the reported error. Changes while not
 * registered are dropped, and device disconnects are ignored.
 */
package com.galvemex.phonak.dsapp.views.status.presenter;

import android.util.Log;

import com.galvemex.phonak.dsapp.views.status.view.SessionStatusView;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.session.SessionObserver;

public class SessionStatusPresenter implements SessionObserver {
    private static final String TAG = SessionStatusPresenter.class.getSimpleName();

    private SessionStatusView view;
    private boolean didRegisterSession;

    public void setView(SessionStatusView view) {
        this.view = view;

        if (this.view != null) {
            if (!didRegisterSession) {
                // The flag holds register's result, and didChangeSession ignores events while it
                // is false.
                didRegisterSession = Factory.getSession().register(SessionStatusPresenter.this);
            }
        } else {
            if (didRegisterSession) {
                didRegisterSession = Factory.getSession().unregister(SessionStatusPresenter.this);
            }
        }
    }

    /* ---------------------------- Session ---------------------------- */

    @Override
    public boolean initializeSession(GeneralStatus.GeneralState generalState) {
        Log.i(TAG, "initializeSession() generalState=" + generalState);
        // The view is used directly, so a non-null view must be set; there is no error yet, so
        // null is passed.
        view.setState(generalState, null);
        return true;
    }

    @Override
    public void didChangeSession(GeneralStatus.GeneralState generalState, String error) {
        if (!didRegisterSession) {
            Log.w(TAG, "didChangeSession() didRegisterSession=false generalState=" + generalState + " error=" + "'" + error + "'");
            return;
        }
        Log.i(TAG, "didChangeSession() generalState=" + generalState + " error=" + "'" + error + "'");
        view.setState(generalState, error);
    }

    @Override
    public void didDisconnectDevice() {
    }
}
