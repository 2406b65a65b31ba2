/*
 * url returns its input unchanged when the property is unset or empty, the text is not a valid
 * URI, it has no host or its scheme does not start with http. Otherwise it rebuilds the address as
 * plain http on the property's host, with a port picked from the original host and port.
 */
package com.cydavo.http;

import java.net.URI;

/**
 * Host setting: with the system property {@code cydavo.local} set to host:port, the cloud, firmware, update
 * and web hosts the app names go to http://host:port (path kept), a device address (192.168.x.x, or loopback
 * without a port as service discovery hands it on) to port+1 and the device's :8080 endpoint to port+2.
 * Unset, every URL stays as it is.
 */
public final class Hosts {

    /**
     * Read once when the class loads; later changes to the property are not seen.
     */
    private static final String LOCAL = System.getProperty("cydavo.local");

    private Hosts() {
    }

    public static String url(String url) {
        if (LOCAL == null || LOCAL.isEmpty() || url == null) {
            return url;
        }
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return url;
        }
        String host = uri.getHost();
        if (host == null || !uri.getScheme().startsWith("http")) {
            return url;
        }
        int colon = LOCAL.lastIndexOf(':');
        // The last colon splits host from port, so devbox:9000 gives devbox and 9000.
        String localHost = LOCAL.substring(0, colon);
        int port = Integer.parseInt(LOCAL.substring(colon + 1));
        boolean loopback = host.equals("127.0.0.1") || host.equals("localhost");
        // With base port 9000: a 192.168. host goes to 9001, or 9002 if its port is 8080; loopback
        // without a port goes to 9001 and on 8080 to 9002; loopback on any other port is returned
        // unchanged; every other host goes to 9000.
        if (host.startsWith("192.168.") || (loopback && (uri.getPort() == -1 || uri.getPort() == 8080))) {
            port += uri.getPort() == 8080 ? 2 : 1;
        } else if (loopback) {
            return url;
        }
        // Only the raw path and query carry over; scheme, user info and fragment are dropped and
        // an empty path becomes /.
        String rest = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            rest += "?" + uri.getRawQuery();
        }
        return "http://" + localHost + ":" + port + rest;
    }
}
