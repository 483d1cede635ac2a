/*
 * Video quality levels with the integer codes used in the JSON configuration; for example, code 2
 * is HIGH. findByAbbr returns null for a code outside 0–2.
 */
package it.norbero.callforwarding_sdk.configuration;

public enum EVideoQuality {
    LOW(0),
    MEDIUM(1),
    HIGH(2);

    private final int value;

    EVideoQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static EVideoQuality findByAbbr(int value) {
        for (EVideoQuality quality : values()) {
            if (quality.value == value) return quality;
        }
        return null;
    }
}
