/*
 * Callback that receives the manager once a read or write exchange ends.
 */
package it.norbero.callforwarding_sdk.configuration;

public interface IConfigurationSentListener {
    void OnConfigurationSent(UCFConfigurationManager manager);
}
