/*
 * Read-only holder of an activation list, which only deserialization, for example Gson in the
 * tests, can fill.
 */
package it.norbero.callforwarding_sdk.configuration.installertools;

import java.util.List;

public class UCFConfigurationActivationList {

    private List<String> activations;

    public List<String> getActivations() {
        return activations;
    }
}
