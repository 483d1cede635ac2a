/*
 * Read and write actions with the integer codes used in the JSON configuration. findByAbbr maps a
 * code back to its action and returns null for any other code, such as 2.
 */
package it.norbero.callforwarding_sdk.configuration;

public enum EAction {
    READ(0),
    WRITE(1);

    private final int value;

    EAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static EAction findByAbbr(int value) {
        for (EAction action : values()) {
            if (action.value == value) return action;
        }
        return null;
    }
}
