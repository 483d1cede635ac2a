package it.norbero.callforwarding_sdk;

import com.google.gson.Gson;

import it.norbero.callforwarding_sdk.configuration.EAction;
import it.norbero.callforwarding_sdk.configuration.UCFConfigurationManager;
import it.norbero.callforwarding_sdk.configuration.installertools.UCFInstallerToolsConfiguration;
import it.norbero.callforwarding_sdk.service.EDeviceType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.DeviceStandIn;

/**
 * Starts the SDK as an app does, with Robolectric as the Android host and the device stand-in of stubs/;
 * the README's Start gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationExample {

    @Test
    public void run() throws Exception {
        Gson gson = new Gson();
        try (DeviceStandIn device = new DeviceStandIn(Files.readString(Path.of(System.getProperty("cfw.config"))))) {
            Hosts.pointGatewayAt(0x0100007F);
            UCFConfigurationManager manager = UCFConfigurationManager.getInstance();
            // Installer settings are optional; without cfw.installer the manager keeps whatever it
            // already holds.
            String installer = System.getProperty("cfw.installer");
            if (installer != null) {
                manager.setInstallerToolsConfiguration(gson.fromJson(Files.readString(Path.of(installer)), UCFInstallerToolsConfiguration.class));
            }
            System.out.println("final QR code: " + manager.hasInstallerToolsConfigurationWithFinalQrCode());

            // The property must name an EDeviceType constant exactly, or valueOf throws.
            Hosts.exchange(listener -> manager.start(EDeviceType.valueOf(System.getProperty("cfw.device")), listener));
            System.out.println("read, connected: " + manager.connectionSucceeded());
            System.out.println("received: " + gson.toJson(manager.getReceivedConfiguration()));

            manager.getConfiguration().setAction(EAction.WRITE);
            Hosts.exchange(manager::sendConfiguration);
            System.out.println("write, connected: " + manager.connectionSucceeded());
            System.out.println("device keeps: " + device.getConfiguration());
            System.out.println("introduction requested: " + UCFManager.getInstance().isIntroductionRequested());
        }
    }
}
