/*
 * Stand-in for the call-forwarding device, which can't be had here. It keeps one configuration as JSON and
 * answers on 127.0.0.1 as the device does: port 4759 in plain text (CFWA: one JSON line in, one back),
 * port 4760 encrypted with the SDK's Crypt (CFWBC: all bytes until the client shuts its output).
 * A request whose action is WRITE replaces the configuration; every request is answered with the one kept.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import it.norbero.callforwarding_sdk.Crypt;
import it.norbero.callforwarding_sdk.configuration.EAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class DeviceStandIn implements AutoCloseable {

    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private volatile String configuration;

    public DeviceStandIn(String configuration) throws IOException {
        this.configuration = JsonParser.parseString(configuration).toString();
        for (int port : new int[] {4759, 4760}) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            servers.add(server);
            Thread thread = new Thread(() -> serve(server, port == 4760));
            thread.setDaemon(true);
            thread.start();
            threads.add(thread);
        }
    }

    public String getConfiguration() {
        return configuration;
    }

    private void serve(ServerSocket server, boolean encrypted) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                if (encrypted) {
                    StringBuilder request = new StringBuilder();
                    Crypt.decrypt(socket.getInputStream().readAllBytes(), request);
                    socket.getOutputStream().write(Crypt.encrypt(answer(request.toString())));
                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    out.println(answer(in.readLine()));
                }
            } catch (Exception e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private synchronized String answer(String request) {
        JsonElement action = JsonParser.parseString(request).getAsJsonObject().get("action");
        if (action != null && action.getAsInt() == EAction.WRITE.getValue()) {
            configuration = request;
        }
        return configuration;
    }

    @Override
    public void close() throws IOException, InterruptedException {
        for (ServerSocket server : servers) server.close();
        for (Thread thread : threads) thread.join();
    }
}
