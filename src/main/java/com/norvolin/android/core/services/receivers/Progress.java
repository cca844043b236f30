/*
 * Pairs each progress stage code with the string key under which that stage's message travels in a
 * result Bundle. getKey maps codes 0 to 5 one-to-one to their keys, and any other code falls back
 * to the START key, so getKey(9) returns "START".
 */
package com.norvolin.android.core.services.receivers;

public class Progress {
    public static final String MESSAGE_START = "START";
    public static final String MESSAGE_UPDATE = "UPDATE";
    public static final String MESSAGE_FINISH = "FINISH";
    public static final String MESSAGE_ERROR = "ERROR";
    public static final String MESSAGE_SUCCESS = "SUCCESS";
    public static final String MESSAGE_FAILURE = "FAILURE";
    /**
     * These are the result codes ProgressDialogReceiver switches on.
     */
    public static final int START = 0;
    public static final int UPDATE = 1;
    public static final int FINISH = 2;
    public static final int ERROR = 3;
    public static final int SUCCESS = 4;
    public static final int FAILURE = 5;


    public static String getKey(int code) {
        switch (code) {
            case START:
                return MESSAGE_START;
            case UPDATE:
                return MESSAGE_UPDATE;
            case FINISH:
                return MESSAGE_FINISH;
            case ERROR:
                return MESSAGE_ERROR;
            case SUCCESS:
                return MESSAGE_SUCCESS;
            case FAILURE:
                return MESSAGE_FAILURE;
            default:
                return MESSAGE_START;
        }
    }
}
