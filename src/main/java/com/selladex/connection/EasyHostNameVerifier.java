package com.selladex.connection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates every check to the JVM default verifier as it stood when this class loaded.
 */
public class EasyHostNameVerifier implements HostnameVerifier {

    // Captured at class load so that installing this verifier as the default cannot cause recursion
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        return DEFAULT_VERIFIER.verify(hostname, sslSession);
    }
}
