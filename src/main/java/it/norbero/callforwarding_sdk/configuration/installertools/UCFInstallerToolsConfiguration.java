/*
 * Groups the installer-tools device info, address book and activation list. There are no setters,
 * so JSON deserialization fills it, and any part whose key is absent stays null.
 */
package it.norbero.callforwarding_sdk.configuration.installertools;

public class UCFInstallerToolsConfiguration {

    private UCFConfigurationDeviceInfo deviceInfo;
    private UCFConfigurationAddressBook addressBook;
    private UCFConfigurationActivationList activationList;

    public UCFConfigurationDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public UCFConfigurationAddressBook getAddressBook() {
        return addressBook;
    }

    public UCFConfigurationActivationList getActivationList() {
        return activationList;
    }
}
