/*
 * Maps a device type to the configuration protocol it speaks. Only CFW_XXXX_58 gets CFWA; every
 * other value, null included, gets CFWBC.
 */
package it.norbero.callforwarding_sdk.Devices;

import it.norbero.callforwarding_sdk.service.EDeviceType;

public class UCFDevice {

    public enum EDevConfigurationProtocol { CFWA, CFWBC }

    private final EDevConfigurationProtocol configurationProtocol;

    private UCFDevice(EDevConfigurationProtocol configurationProtocol) {
        this.configurationProtocol = configurationProtocol;
    }

    public static UCFDevice convertToDevice(EDeviceType deviceType) {
        return new UCFDevice(deviceType == EDeviceType.CFW_XXXX_58 ? EDevConfigurationProtocol.CFWA : EDevConfigurationProtocol.CFWBC);
    }

    public EDevConfigurationProtocol getConfigurationProtocol() {
        return configurationProtocol;
    }
}
