/*
 * Gives callers Android string resource ids for the loading and wait texts, not the texts
 * themselves.
 */
package it.norbero.callforwarding_sdk;

public class UCFCustoms {

    public static int getStringLoading() {
        return R.string.ucf_loading;
    }

    public static int getStringWait() {
        return R.string.ucf_wait;
    }
}
