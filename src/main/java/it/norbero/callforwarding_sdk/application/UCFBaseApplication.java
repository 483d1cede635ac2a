/*
 * Stores the application Context in a static field during onCreate, so code with no Context of its
 * own can get it from getContext. Before onCreate runs, getContext returns null.
 */
package it.norbero.callforwarding_sdk.application;

import android.app.Application;
import android.content.Context;

public class UCFBaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
