/*
 * Read-only holder of a contact list, which only deserialization can fill.
 */
package it.norbero.callforwarding_sdk.configuration.installertools;

import java.util.List;

public class UCFConfigurationAddressBook {

    private List<String> contacts;

    public List<String> getContacts() {
        return contacts;
    }
}
