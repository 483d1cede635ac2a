package it.norbero.callforwarding_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import it.norbero.callforwarding_sdk.configuration.IConfigurationSentListener;
import it.norbero.callforwarding_sdk.configuration.UCFConfigurationManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.robolectric.util.ReflectionHelpers;

/** The hosts' part under Robolectric: the Wi-Fi gateway, the main looper run for an exchange. */
public class Hosts {

    /** Points the Wi-Fi DHCP gateway of the manager's context at an address (little-endian). */
    public static void pointGatewayAt(int address) {
        Context ctx = ReflectionHelpers.getField(UCFConfigurationManager.getInstance(), "ctx");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = address;
        shadowOf((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Starts an exchange and runs the main looper until its listener is called; false if it isn't within 30 s. */
    public static boolean exchange(Consumer<IConfigurationSentListener> call) throws InterruptedException {
        AtomicBoolean sent = new AtomicBoolean();
        call.accept(manager -> sent.set(true));
        for (int i = 0; i < 3000 && !sent.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return sent.get();
    }
}
