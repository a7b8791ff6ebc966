package com.jaltanex.vdmpro.Helpers;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.ConnectionFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.jaltanex.vdmpro.VDM;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The transport and JSON factory of the YouTube client. Each connection goes to VDM's server
 * setting when that is set.
 */
public class GoogleApiDefaults {

    public static final HttpTransport httpTransport = new NetHttpTransport.Builder()
            .setConnectionFactory(new ConnectionFactory() {
                @Override
                public HttpURLConnection openConnection(URL url) throws IOException {
                    return (HttpURLConnection) new URL(VDM.rewrite(url.toString())).openConnection();
                }
            }).build();

    public static final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
}
