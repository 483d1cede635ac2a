/*
 * Two string lists, contacts and activations, which are null until set. Each setter stores the
 * list reference it is given.
 */
package it.norbero.callforwarding_sdk.configuration;

import java.util.List;

public class UCFConfigurationExtras {

    private List<String> contacts;
    private List<String> activations;

    public List<String> getContacts() {
        return contacts;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }

    public List<String> getActivations() {
        return activations;
    }

    public void setActivations(List<String> activations) {
        this.activations = activations;
    }
}
