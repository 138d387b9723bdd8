/*
 * Forwards the shared fitting state to a view. Attaching a view registers the presenter with the
 * fitting source, and passing null unregisters it. The initial state and each later state go
 * straight to view.setState. Changes that arrive while not registered are logged and dropped, and
 * the error is only logged.
 */
package com.galvemex.phonak.dsapp.views.status.presenter;

import android.util.Log;

import com.galvemex.phonak.dsapp.views.status.view.FittingStatusView;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.common.error.RemoteSupportError;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.fitting.FittingObserver;

public class FittingStatusPresenter implements FittingObserver {
    private static final String TAG = FittingStatusPresenter.class.getSimpleName();

    private FittingStatusView view;
    private boolean didRegisterFitting;

    public void setView(FittingStatusView view) {
        this.view = view;

        if (this.view != null) {
            if (!didRegisterFitting) {
                // The flag holds registerObserver's result, and didChangeFittingState ignores
                // events while it is false.
                didRegisterFitting = Factory.getFitting().registerObserver(FittingStatusPresenter.this);
            }
        } else {
            if (didRegisterFitting) {
                didRegisterFitting = Factory.getFitting().unregisterObserver(FittingStatusPresenter.this);
            }
        }
    }

    /* ---------------------------- Fitting ---------------------------- */

    @Override
    public boolean initializeFittingState(GeneralStatus.GeneralState state) {
        Log.i(TAG, "initializeFittingState() state=" + state);
        // No registration check here, and the view is used directly, so a non-null view must be
        // set.
        view.setState(state);
        return true;
    }

    @Override
    public void didChangeFittingState(GeneralStatus.GeneralState state, RemoteSupportError error) {
        if (!didRegisterFitting) {
            Log.w(TAG, "didChangeFittingState() didRegisterFitting=false state=" + state + " error=" + "'" + error + "'");
            return;
        }
        Log.i(TAG, "didChangeFittingState() state=" + state + " error=" + "'" + error + "'");
        // The error is logged but not passed on; the view receives only the state.
        view.setState(state);
    }
}
