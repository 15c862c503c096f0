package com.sollaro.osmessenger;

import java.io.IOException;
import java.net.URI;

/**
 * Starts the stand-in backend (stubs/server) in-process on the port of the system property
 * "osmessenger.server" (http://localhost:PORT/, set by surefire), once per JVM: Robolectric may load
 * this class in more than one class loader, so a system property records the start.
 */
public final class TestServer {

    private static final String STARTED = "osmessenger.server.started";
    private static stubserver.StubServer server;

    private TestServer() {
    }

    /** The running server, or null when another class loader started it. */
    public static synchronized stubserver.StubServer start() {
        if (server != null) return server;
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return null;
            int port = URI.create(System.getProperty("osmessenger.server", "http://localhost:8089/")).getPort();
            stubserver.StubServer s = new stubserver.StubServer(port < 0 ? 8089 : port);
            try {
                s.start();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stub server on port " + port, e);
            }
            System.setProperty(STARTED, "true");
            server = s;
            return s;
        }
    }
}
