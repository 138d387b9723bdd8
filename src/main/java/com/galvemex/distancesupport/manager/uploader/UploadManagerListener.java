/*
 * Told of upload queue changes: whether it is now empty, and any error.
 */
package com.galvemex.distancesupport.manager.uploader;

import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface UploadManagerListener {

    void didChange(boolean queueEmpty, MyPhonakError error);
}
