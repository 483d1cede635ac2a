/*
 * Device models. fromString matches the exact, case-sensitive constant name and returns null for
 * anything else.
 */
package it.norbero.callforwarding_sdk.service;

public enum EDeviceType {
    CFW_XXXX_58,
    CFW_1XXX_58A,
    CFW_1083_83;

    public static EDeviceType fromString(String model) {
        for (EDeviceType type : values()) {
            if (type.name().equals(model)) return type;
        }
        return null;
    }
}
