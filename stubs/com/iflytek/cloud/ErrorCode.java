/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): only what RecognizeUtils calls.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
