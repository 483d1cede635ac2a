/*
 * Exchanges a JSON configuration with a call-forwarding device reached through the Wi-Fi gateway,
 * and holds the last configuration along with optional installer-tools data. start sets the device
 * from its type, marks the shared configuration as READ and runs PutConfigTask, while
 * sendConfiguration runs the same task with whatever action the configuration already carries. The
 * task serializes the configuration, sends it over a plain or an encrypted socket chosen by the
 * device's protocol, and replaces the shared configuration with the parsed reply. The
 * configuration and connected fields are written on the background thread and read by the listener
 * callback that follows, and device is only set by start.
 */
package it.norbero.callforwarding_sdk.configuration;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.norbero.callforwarding_sdk.Crypt;
import it.norbero.callforwarding_sdk.Devices.UCFDevice;
import it.norbero.callforwarding_sdk.UCFCustoms;
import it.norbero.callforwarding_sdk.UCFManager;
import it.norbero.callforwarding_sdk.application.UCFBaseApplication;
import it.norbero.callforwarding_sdk.configuration.installertools.UCFConfigurationDeviceInfo;
import it.norbero.callforwarding_sdk.configuration.installertools.UCFInstallerToolsConfiguration;
import it.norbero.callforwarding_sdk.logger.Log;
import it.norbero.callforwarding_sdk.service.EDeviceType;
import it.norbero.callforwarding_sdk.service.UCFServiceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UCFConfigurationManager{

    /**
     * Port 4760 is dialed by sendToCFWBC for the encrypted protocol and 4759 by sendToCFWA for the
     * plain one.
     */
    private static final int CFW_1XXX_58A_PORT = 4760;
    private static final int CFW_XXXX_58_PORT = 4759;
    private static final int CFW_1083_83_PORT = 4760;
    private UCFDevice device;
    /**
     * Serves as both the outgoing request and the received reply: doInBackground swaps it for the
     * parsed response, so both getters return the same object.
     */
    private UCFConfiguration configuration = new UCFConfiguration();
    private UCFInstallerToolsConfiguration installerToolsConfiguration;
    /**
     * Only changed through its setter; nothing in this class reads it.
     */
    private boolean installerToolsWrongCloudCredentials = false;
    /**
     * Cleared whenever the installer-tools configuration is replaced or reset, so a new
     * configuration always starts as unused.
     */
    private boolean installerToolsConfigurationUsed = false;
    private IConfigurationSentListener listener;
    /**
     * Set true only after a socket exchange reads to end of stream; set false when the gateway is
     * unreachable or any step throws.
     */
    private boolean connected = false;

    private final Context ctx;

    private static UCFConfigurationManager instance = null;

    /**
     * Creates the instance lazily on first call; the public constructor still allows separate
     * instances with their own state.
     */
    public static UCFConfigurationManager getInstance() {
        if (instance == null) {
            instance = new UCFConfigurationManager();
        }
        return instance;
    }

    public UCFConfigurationManager(){
        ctx = UCFBaseApplication.getContext();
    }

    public void start(EDeviceType deviceType, IConfigurationSentListener listener) {
        device = UCFDevice.convertToDevice(deviceType);
        requestConfiguration(listener);
    }

    public boolean connectionSucceeded(){
        return connected;
    }

    public boolean hasInstallerToolsConfiguration() {
        return (installerToolsConfiguration != null);
    }

    /**
     * True only when installer-tools device info exists, has a QR code, and its model string
     * parses to CFW_1083_83; any other model gives false.
     */
    public boolean hasInstallerToolsConfigurationWithFinalQrCode() {
        boolean ret = false;
        if(hasInstallerToolsConfiguration()) {
            UCFConfigurationDeviceInfo cdi = getInstallerToolsConfiguration().getDeviceInfo();
            if(cdi != null && cdi.getQrCode() != null) {
                EDeviceType dt = EDeviceType.fromString(cdi.getModel());
                ret = (dt == EDeviceType.CFW_1083_83);
            }
        }
        return ret;
    }

    public void resetInstallerToolsConfiguration() {
        installerToolsConfiguration = null;
        installerToolsConfigurationUsed = false;
    }

    public UCFInstallerToolsConfiguration getInstallerToolsConfiguration() {
        return installerToolsConfiguration;
    }

    public void setInstallerToolsConfiguration(UCFInstallerToolsConfiguration installerToolsConfiguration) {
        this.installerToolsConfiguration = installerToolsConfiguration;
        this.installerToolsConfigurationUsed = false;
    }

    public boolean isInstallerToolsConfigurationUsed() {
        return installerToolsConfigurationUsed;
    }

    public void setInstallerToolsConfigurationUsed(boolean installerToolsConfigurationUsed) {
        this.installerToolsConfigurationUsed = installerToolsConfigurationUsed;
    }

    public boolean hasInstallerToolsWrongCloudCredentials() {
        return installerToolsWrongCloudCredentials;
    }

    public void setInstallerToolsWrongCloudCredentials(boolean installerToolsWrongCloudCredentials) {
        this.installerToolsWrongCloudCredentials = installerToolsWrongCloudCredentials;
    }

    /**
     * Method that returns received configuration from the device.
     * @return a UCFConfiguration
     */
    public UCFConfiguration getReceivedConfiguration() { return this.configuration; }

    /**
     * Method that returns a configuration to send to device
     * @return a UCFConfiguration
     */
    public UCFConfiguration getConfiguration() { return this.configuration; }

    /**
     * Configuration to send to device
     */
    private void setConfiguration(UCFConfiguration configuration) {
        // The configuration is prepared for sending before it becomes the shared one that
        // PutConfigTask serializes.
        configuration.fillConfigurationForSending();
        this.configuration = configuration;
    }

    private void requestConfiguration(IConfigurationSentListener listener) {
        this.listener = listener;
        // The READ action is written into the shared configuration before the task serializes it,
        // so the device receives a read request.
        configuration.setAction(EAction.READ);
        new PutConfigTask(ctx).execute();
    }

    /**
     * Sends the configuration with its current action; doInBackground only talks to the device
     * when that action is WRITE or READ.
     */
    public void sendConfiguration(IConfigurationSentListener listener) {
        this.listener = listener;
        new PutConfigTask(ctx).execute();
    }

    private String getGatewayIP (){
        WifiManager manager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = manager.getDhcpInfo();

        return intToIp(dhcp.gateway);
    }

    private static String intToIp(int addr) {
        return (addr & 0xFF) + "." +
                ((addr >> 8) & 0xFF) + "." +
                ((addr >> 16) & 0xFF) + "." +
                ((addr >> 24) & 0xFF);
    }

    /**
     * Runs one request and reply exchange off the main thread, with a progress dialog shown from
     * onPreExecute until onPostExecute.
     */
    private class PutConfigTask extends AsyncTask{

        private ProgressDialog pd;
        private UCFConfiguration sentConfiguration;

        PutConfigTask(Context context){
            pd = new ProgressDialog(context);
            pd.setTitle(UCFCustoms.getStringLoading());
            pd.setMessage(context.getString(UCFCustoms.getStringWait()));
        }

        @Override
        protected void onPreExecute() {
            // Any exception from showing the dialog is printed and ignored, so the exchange still
            // runs without it.
            try{
                pd.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] args) {

            // For any other action no network work happens, connected keeps its previous value,
            // and the listener is still called afterwards.
            if ((configuration.getAction() == EAction.WRITE) || (configuration.getAction() == EAction.READ)) {

                try {
                    String ipAddressGateway = getGatewayIP();
                    InetAddress gateway = InetAddress.getByName(ipAddressGateway);
                    // Checks the gateway with a 5000 ms timeout before opening the configuration
                    // socket; failure only sets connected to false.
                    if (gateway.isReachable(5000)){

                        // A serializer and a deserializer are registered separately for each enum,
                        // so EVideoQuality and EAction travel as integers in both directions.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(EVideoQuality.class, new VideoQualityDeserializer());
                        gsonBuilder.registerTypeAdapter(EVideoQuality.class, new VideoQualitySerializer());
                        gsonBuilder.registerTypeAdapter(EAction.class, new ActionDeserializer());
                        gsonBuilder.registerTypeAdapter(EAction.class, new ActionSerializer());
                        // With HTML escaping disabled, characters such as < > & = are written
                        // literally in the request rather than as unicode escapes.
                        Gson gson = gsonBuilder.disableHtmlEscaping().create();

                        String request = gson.toJson(configuration);

                        // Request logging happens only when Log.isEncryptionEnabled returns true.
                        if (Log.isEncryptionEnabled()) {Log.d("[UCFConfigurationManager] CFW request ", request);}

                        String response = "";

                        // When the protocol is neither CFWA nor CFWBC, the response stays empty
                        // and the configuration is left unchanged.
                        if (device.getConfigurationProtocol() == UCFDevice.EDevConfigurationProtocol.CFWA) {

                            /* Plain-text protocol */

                            response = sendToCFWA(ipAddressGateway, request);

                        } else if (device.getConfigurationProtocol() == UCFDevice.EDevConfigurationProtocol.CFWBC) {

                            /* Encrypted protocol */

                            response = sendToCFWBC(ipAddressGateway, request);

                        }

                        if (Log.isEncryptionEnabled()) {Log.d("[UCFConfigurationManager] CFW response ", response);}

                        // An empty response, which both send methods return after an exception,
                        // leaves the configuration unchanged and sentConfiguration null.
                        if ((response != null) && (!response.equals(""))) {
                            // Keeps the request object so onPostExecute can compare it with the
                            // reply.
                            sentConfiguration = configuration;
                            configuration = gson.fromJson(response, UCFConfiguration.class);

                            // Contacts and activations from the installer-tools configuration
                            // overwrite those in the reply, and a missing address book or
                            // activation list sets the matching field to null.
                            if (hasInstallerToolsConfiguration()) {
                                if(configuration.getExtras() == null) {
                                    configuration.setExtras(new UCFConfigurationExtras());
                                }
                                if(installerToolsConfiguration.getAddressBook() != null) {
                                    configuration.getExtras().setContacts(installerToolsConfiguration.getAddressBook().getContacts());
                                }
                                else {
                                    configuration.getExtras().setContacts(null);
                                }
                                if(installerToolsConfiguration.getActivationList() != null) {
                                    configuration.getExtras().setActivations(installerToolsConfiguration.getActivationList().getActivations());
                                }
                                else {
                                    configuration.getExtras().setActivations(null);
                                }
                            }
                        }
                    } else {
                        connected = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    connected = false;
                }
            }

            return null;
        }

        protected String sendToCFWA(String ipAddressGateway, String request) {

            String response = "";

            // Try-with-resources closes the socket on every path, and the connect waits at most
            // 5000 ms.
            try (Socket clientSocket = new Socket()) {
                clientSocket.connect(new InetSocketAddress(ipAddressGateway, CFW_XXXX_58_PORT), 5000);

                // Auto-flush is on, so println already pushes the request; the extra flush is
                // harmless.
                PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
                out.println(request);
                out.flush();
                // Half-closing the output tells the device that the request is complete; the read
                // loop below then runs until the device closes its side.
                clientSocket.shutdownOutput();

                BufferedReader inFromServer = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                // readLine strips line terminators, so a multi-line reply is joined into a single
                // string with no newlines.
                StringBuilder responseBuilder = new StringBuilder();
                String line;

                while((line = inFromServer.readLine()) != null) responseBuilder.append(line);

                out.close();
                inFromServer.close();
                clientSocket.close();

                connected = true;

                // Tab characters are removed from the reply before it is parsed as JSON.
                response = responseBuilder.toString().replace("\t", "");
            } catch (Exception e) {
                e.printStackTrace();
                connected = false;
            }

            return response;
        }

        protected String sendToCFWBC(String ipAddressGateway, String request) {

            String response = "";

            try (Socket clientSocket = new Socket()) {
                clientSocket.connect(new InetSocketAddress(ipAddressGateway, CFW_1XXX_58A_PORT), 5000);

                // The whole JSON request is encrypted by Crypt into one byte array and written in
                // a single write.
                byte[] enc = Crypt.encrypt(request);

                BufferedOutputStream bos = new BufferedOutputStream(clientSocket.getOutputStream());
                bos.write(enc, 0, enc.length);
                bos.flush();
                clientSocket.shutdownOutput();

                BufferedInputStream buffin = new BufferedInputStream(clientSocket.getInputStream());
                ByteArrayOutputStream buffout = new ByteArrayOutputStream();
                // Reads the encrypted reply in chunks of up to 20000 bytes until read returns -1,
                // skipping zero-length reads, and collects them in buffout.
                byte[] buffer = new byte[20000];
                int bufsize = -1;
                while ((bufsize = buffin.read(buffer)) >= 0) {
                    if (bufsize > 0) {
                        buffout.write(buffer, 0, bufsize);
                    }
                }
                bos.close();
                buffin.close();
                clientSocket.close();
                buffout.flush();
                enc = buffout.toByteArray();
                buffout.close();

                StringBuilder responseBuilder = new StringBuilder();
                // Crypt.decrypt writes the plain text into responseBuilder instead of returning
                // it.
                Crypt.decrypt(enc, responseBuilder);

                // Set only after the full reply is received and decrypted, so an exception from
                // Crypt leaves connected false and the response empty.
                connected = true;

                response = responseBuilder.toString().replace("\t", "");
            } catch (Exception e) {
                e.printStackTrace();
                connected = false;
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try{
                pd.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
            // The listener is called whether or not the exchange succeeded and must check
            // connectionSucceeded itself.
            if (listener != null) listener.OnConfigurationSent(UCFConfigurationManager.this);

            // Compares the reply with the request by their Gson JSON; if they match, the services
            // are cleared and an introduction is requested. When no reply arrived,
            // sentConfiguration is null and serializes to "null", so the test fails.
            if(connectionSucceeded() && (getReceivedConfiguration() != null) && (new Gson().toJson(getReceivedConfiguration()).equals(new Gson().toJson(sentConfiguration)))) {
                UCFServiceManager.getInstance().clearCFWABServices();
                UCFManager.getInstance().setIntroductionRequested(true);
            }
        }
    }

    /**
     * Turns a JSON integer into EVideoQuality through findByAbbr; a non-numeric element makes
     * getAsInt throw, which fails the whole parse.
     */
    private static class VideoQualityDeserializer implements
            JsonDeserializer<EVideoQuality> {
        @Override
        public EVideoQuality deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {
            int value = json.getAsInt();
            return EVideoQuality.findByAbbr(value);
        }
    }

    /**
     * Writes the action as the integer from getValue, the form ActionDeserializer reads back.
     */
    private static class ActionSerializer implements JsonSerializer<EAction> {
        @Override
        public JsonElement serialize(EAction src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    }

    private static class VideoQualitySerializer implements
            JsonSerializer<EVideoQuality> {
        @Override
        public JsonElement serialize(EVideoQuality src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    }

    /**
     * Turns a JSON integer into EAction through findByAbbr; doInBackground's catch handles any
     * parse failure by setting connected to false.
     */
    private static class ActionDeserializer implements
            JsonDeserializer<EAction> {
        @Override
        public EAction deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
            int value = json.getAsInt();
            return EAction.findByAbbr(value);
        }
    }
}
