package com.galvemex.remotecontrol;

/*!
* Error type used to notify client about an error.
* ErrorCode: Code of occurred error.
* Message: Human readable default error description.
*
*/
public final class RemoteControlError {

    final RemoteControlErrorCode errorCode;

    final String message;

    /**
     * Both values are stored as given. With no equals, compare errorCode values rather than
     * instances or message text.
     */
    public RemoteControlError(RemoteControlErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public RemoteControlErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RemoteControlError{" +
        "errorCode=" + errorCode + "," +
        "message=" + message +
        "}";
    }

}
