package com.galvemex.distancesupport.model.setup;

import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface SetupInteractorCallback {

    /**
     * @param error null on success
     */
    void finished(MyPhonakError error);
}
