/*
 * Holds integer error codes in blocks of 10000; KML_FILE_ERROR is derived as FILE_TRANSFER_ERROR
 * plus one, giving 940001.
 */
package com.dorbetec.ende.wearable.model;

public class ErrorCode {

    public static int UNKNOWN_ERROR = -1;
    public static int AUTHENTICATION_ERROR = 910000;
    public static int CONTENT_ERROR = 920000;
    public static int RESPONSE_ERROR = 930000;
    public static int FILE_TRANSFER_ERROR = 940000;
    public static int KML_FILE_ERROR = FILE_TRANSFER_ERROR + 1;
}
