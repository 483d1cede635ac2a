/*
 * Configuration exchanged with a device: an action, a video quality and extras. The field names
 * match the JSON keys in the tests. Video quality has no setter, so only deserialization fills it.
 */
package it.norbero.callforwarding_sdk.configuration;

public class UCFConfiguration {

    private EAction action;
    private EVideoQuality videoQuality;
    private UCFConfigurationExtras extras;

    public EAction getAction() {
        return action;
    }

    public void setAction(EAction action) {
        this.action = action;
    }

    public EVideoQuality getVideoQuality() {
        return videoQuality;
    }

    public UCFConfigurationExtras getExtras() {
        return extras;
    }

    public void setExtras(UCFConfigurationExtras extras) {
        this.extras = extras;
    }

    /**
     * Sets only the action, to WRITE, and leaves the quality and extras as they are.
     */
    public void fillConfigurationForSending() {
        action = EAction.WRITE;
    }
}
