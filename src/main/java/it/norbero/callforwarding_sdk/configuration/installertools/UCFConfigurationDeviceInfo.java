/*
 * Model name and QR code strings. The tests use EDeviceType constant names for the model.
 */
package it.norbero.callforwarding_sdk.configuration.installertools;

public class UCFConfigurationDeviceInfo {

    private String model;
    private String qrCode;

    public String getModel() {
        return model;
    }

    public String getQrCode() {
        return qrCode;
    }
}
