package com.homeguardlib.wurequest.client;

public class TASError {

    public enum TASErrorCode {
        ASNoError,
        ASCPLostConnection,
        ASCPNeverConnected,
        ASCPAuthRejectedRequest,
        ASCPSystemNotReady,
        ASGeneralError;

        /**
         * The code the cloud names; a name this client does not know is a general error.
         */
        public static TASErrorCode fromName(String name) {
            for (TASErrorCode code : values()) {
                if (code.name().equals(name)) {
                    return code;
                }
            }
            return ASGeneralError;
        }
    }

    public TASErrorCode code;

    public TASError(TASErrorCode code) {
        this.code = code;
    }
}
