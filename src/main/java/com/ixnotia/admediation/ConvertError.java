package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdErrorCode;

/**
 * Turns each network SDK's published error codes into DGAdErrorCode, the codes that the freeze
 * rules in DGAdAdapter.onAdapterDidFailWithError read. A code with no match becomes UNSPECIFIED.
 */
public class ConvertError {

    /**
     * Facebook AdError codes: 1000 network error, 1001 no fill, 1002 load too frequently, 2000
     * server error, 2001 internal error.
     */
    public static DGAdErrorCode fromFacebook(int errorCode) {
        switch (errorCode) {
            case 1000:
                return DGAdErrorCode.NO_CONNECTION;
            case 1001:
                return DGAdErrorCode.NO_FILL;
            case 1002:
                return DGAdErrorCode.LOAD_TOO_FREQUENTLY_ERROR;
            case 2000:
                return DGAdErrorCode.SERVER_ERROR;
            case 2001:
                return DGAdErrorCode.INTERNAL_ERROR;
            default:
                return DGAdErrorCode.UNSPECIFIED;
        }
    }

    /**
     * AdMob AdRequest error codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill.
     */
    public static DGAdErrorCode fromAdmob(int errorCode) {
        switch (errorCode) {
            case 0:
                return DGAdErrorCode.INTERNAL_ERROR;
            case 1:
                return DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case 2:
                return DGAdErrorCode.NO_CONNECTION;
            case 3:
                return DGAdErrorCode.NETWORK_NO_FILL;
            default:
                return DGAdErrorCode.UNSPECIFIED;
        }
    }

    /**
     * ironSource error codes: 509 no fill (no ads to show), 520 no internet connection. Only
     * NO_CONNECTION is left out of the ironSource failure count.
     */
    public static DGAdErrorCode fromIronSource(int errorCode) {
        switch (errorCode) {
            case 509:
                return DGAdErrorCode.NO_FILL;
            case 520:
                return DGAdErrorCode.NO_CONNECTION;
            default:
                return DGAdErrorCode.UNSPECIFIED;
        }
    }
}
