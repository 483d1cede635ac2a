/*
 * One instance, created on the first getInstance call, holding a list of network service
 * descriptions. The getter returns the list itself, not a copy, so entries a caller adds are seen
 * by every holder, and clearCFWABServices empties that same list.
 */
package it.norbero.callforwarding_sdk.service;

import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class UCFServiceManager {

    private static UCFServiceManager instance = null;

    private final List<NsdServiceInfo> cfwabServices = new ArrayList<>();

    public static UCFServiceManager getInstance() {
        if (instance == null) {
            instance = new UCFServiceManager();
        }
        return instance;
    }

    public List<NsdServiceInfo> getCFWABServices() {
        return cfwabServices;
    }

    public void clearCFWABServices() {
        cfwabServices.clear();
    }
}
