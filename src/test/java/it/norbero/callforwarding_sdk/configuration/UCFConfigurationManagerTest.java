package it.norbero.callforwarding_sdk.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.nsd.NsdServiceInfo;

import com.google.gson.Gson;

import it.norbero.callforwarding_sdk.Devices.UCFDevice;
import it.norbero.callforwarding_sdk.Devices.UCFDevice.EDevConfigurationProtocol;
import it.norbero.callforwarding_sdk.Hosts;
import it.norbero.callforwarding_sdk.UCFManager;
import it.norbero.callforwarding_sdk.configuration.installertools.UCFInstallerToolsConfiguration;
import it.norbero.callforwarding_sdk.service.EDeviceType;
import it.norbero.callforwarding_sdk.service.UCFServiceManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class UCFConfigurationManagerTest {

    /**
     * Action READ (0), HIGH video quality (2) and one contact.
     */
    private static final String DEVICE = "{\"action\":0,\"videoQuality\":2,\"extras\":{\"contacts\":[\"+3902\"]}}";

    private final UCFConfigurationManager manager = UCFConfigurationManager.getInstance();

    @Before
    public void pointGateway() {
        Hosts.pointGatewayAt(0x0100007F);
    }

    @After
    public void resetInstallerTools() {
        manager.resetInstallerToolsConfiguration();
    }

    private void setInstallerTools(String json) {
        manager.setInstallerToolsConfiguration(new Gson().fromJson(json, UCFInstallerToolsConfiguration.class));
    }

    /** Answers a CFWA request with the lines, each after a pause. */
    private static void answerOnce(String... lines) throws Exception {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 4759));
        new Thread(() -> {
            try (Socket socket = server.accept(); server) {
                // Reads the request until the client ends its output, and only then answers.
                socket.getInputStream().readAllBytes();
                for (String line : lines) {
                    // The lines are sent 200 ms apart, so the reply arrives in pieces. The later
                    // MEDIUM assertion requires the three lines "{", "\t\"videoQuality\":1" and
                    // "}" to be joined into one JSON object.
                    Thread.sleep(200);
                    socket.getOutputStream().write((line + "\n").getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Test
    public void readsTheDeviceConfigurationOverEachProtocol() throws Exception {
        assertEquals(EDevConfigurationProtocol.CFWA, UCFDevice.convertToDevice(EDeviceType.CFW_XXXX_58).getConfigurationProtocol());
        assertEquals(EDevConfigurationProtocol.CFWBC, UCFDevice.convertToDevice(EDeviceType.CFW_1XXX_58A).getConfigurationProtocol());
        assertEquals(EDevConfigurationProtocol.CFWBC, UCFDevice.convertToDevice(EDeviceType.CFW_1083_83).getConfigurationProtocol());
        try (DeviceStandIn device = new DeviceStandIn(DEVICE)) {
            for (EDeviceType type : new EDeviceType[] {EDeviceType.CFW_XXXX_58, EDeviceType.CFW_1083_83}) {
                assertTrue(Hosts.exchange(listener -> manager.start(type, listener)));
                assertTrue(manager.connectionSucceeded());
                assertEquals(EAction.READ, manager.getReceivedConfiguration().getAction());
                assertEquals(EVideoQuality.HIGH, manager.getReceivedConfiguration().getVideoQuality());
                assertEquals(List.of("+3902"), manager.getReceivedConfiguration().getExtras().getContacts());
            }
        }
        answerOnce("{", "\t\"videoQuality\":1", "}");
        Hosts.exchange(listener -> manager.start(EDeviceType.CFW_XXXX_58, listener));
        assertEquals(EVideoQuality.MEDIUM, manager.getReceivedConfiguration().getVideoQuality());
        // With no lines, the server closes right after reading, and the received configuration
        // must still be non-null.
        answerOnce();
        Hosts.exchange(listener -> manager.start(EDeviceType.CFW_XXXX_58, listener));
        assertNotNull(manager.getReceivedConfiguration());
    }

    @Test
    public void writtenConfigurationIsKeptByTheDevice() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(DEVICE)) {
            // Reads first, so the configuration holds the device's values before its extras are
            // edited.
            Hosts.exchange(listener -> manager.start(EDeviceType.CFW_1XXX_58A, listener));
            // Seeds a service entry and clears the flag, so the write's side effects can be seen:
            // afterwards the list must be empty and the flag set.
            UCFServiceManager.getInstance().getCFWABServices().add(new NsdServiceInfo());
            UCFManager.getInstance().setIntroductionRequested(false);
            manager.getConfiguration().setAction(EAction.WRITE);
            manager.getConfiguration().getExtras().setContacts(List.of("+3903"));

            assertTrue(Hosts.exchange(manager::sendConfiguration));
            // The expected JSON keeps videoQuality 2 from the read, with action 1 and the new
            // contact, so the whole configuration is sent.
            assertEquals("{\"action\":1,\"videoQuality\":2,\"extras\":{\"contacts\":[\"+3903\"]}}", device.getConfiguration());
            assertTrue(UCFServiceManager.getInstance().getCFWABServices().isEmpty());
            assertTrue(UCFManager.getInstance().isIntroductionRequested());

            UCFManager.getInstance().setIntroductionRequested(false);
            // The read-back must return the written contact, and a plain read must leave the
            // introduction flag false.
            Hosts.exchange(listener -> manager.start(EDeviceType.CFW_1XXX_58A, listener));
            assertEquals(List.of("+3903"), manager.getReceivedConfiguration().getExtras().getContacts());
            assertFalse(UCFManager.getInstance().isIntroductionRequested());
        }
    }

    @Test
    public void receivedExtrasCarryTheInstallerToolsContactsAndActivations() throws Exception {
        // The device holds activations ["a"], but installer tools supply both contacts and
        // activations. The received extras must take the installer-tools values.
        try (DeviceStandIn device = new DeviceStandIn("{\"action\":0,\"extras\":{\"activations\":[\"a\"]}}")) {
            setInstallerTools("{\"addressBook\":{\"contacts\":[\"+3904\"]},\"activationList\":{\"activations\":[\"video\"]}}");
            Hosts.exchange(listener -> manager.start(EDeviceType.CFW_XXXX_58, listener));
            assertEquals(List.of("+3904"), manager.getReceivedConfiguration().getExtras().getContacts());
            assertEquals(List.of("video"), manager.getReceivedConfiguration().getExtras().getActivations());

            // Without an activation list in the installer tools, activations come back null
            // instead of the device's "a".
            setInstallerTools("{\"addressBook\":{\"contacts\":[\"+3904\"]}}");
            Hosts.exchange(listener -> manager.start(EDeviceType.CFW_XXXX_58, listener));
            assertNull(manager.getReceivedConfiguration().getExtras().getActivations());
        }
    }

    @Test
    public void installerToolsState() {
        // Only model CFW_1083_83 with a QR code counts; CFW_1XXX_58A with a QR code, or
        // CFW_1083_83 without one, does not.
        assertFalse(manager.hasInstallerToolsConfigurationWithFinalQrCode());
        setInstallerTools("{\"deviceInfo\":{\"model\":\"CFW_1083_83\",\"qrCode\":\"QR\"}}");
        assertTrue(manager.hasInstallerToolsConfigurationWithFinalQrCode());
        setInstallerTools("{\"deviceInfo\":{\"model\":\"CFW_1XXX_58A\",\"qrCode\":\"QR\"}}");
        assertFalse(manager.hasInstallerToolsConfigurationWithFinalQrCode());
        setInstallerTools("{\"deviceInfo\":{\"model\":\"CFW_1083_83\"}}");
        assertFalse(manager.hasInstallerToolsConfigurationWithFinalQrCode());

        // The reset must clear both the configuration and the used flag.
        manager.setInstallerToolsConfigurationUsed(true);
        manager.resetInstallerToolsConfiguration();
        assertFalse(manager.hasInstallerToolsConfiguration());
        assertFalse(manager.isInstallerToolsConfigurationUsed());
    }

    @Test
    public void noDeviceAtTheGateway() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(DEVICE)) {
            // A successful read comes first, so the false result that follows shows
            // connectionSucceeded is set again by each exchange. After close nothing listens on
            // loopback, yet the listener must still be called.
            Hosts.exchange(listener -> manager.start(EDeviceType.CFW_XXXX_58, listener));
        }
        assertTrue(Hosts.exchange(listener -> manager.start(EDeviceType.CFW_XXXX_58, listener)));
        assertFalse(manager.connectionSucceeded());

        try (DeviceStandIn device = new DeviceStandIn(DEVICE)) {
            Hosts.exchange(listener -> manager.start(EDeviceType.CFW_XXXX_58, listener));
            Hosts.pointGatewayAt(0x016433C6); // 198.51.100.1: unreachable
            // A gateway that can't be reached must also end the exchange with connectionSucceeded
            // false.
            Hosts.exchange(listener -> manager.start(EDeviceType.CFW_XXXX_58, listener));
            assertFalse(manager.connectionSucceeded());
        }
    }
}
