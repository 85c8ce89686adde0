/*
 * Immutable value of service name, host address string and port. Equality and hash cover all three
 * fields, so a host resolved again at the same address compares equal, and
 * ComposerDiscoveryManager uses this to tell an UPDATE from a move.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour;

/**
 * A composer host found on the network: its announced name and where it answers.
 */
public final class ResolvedServiceInfo {

    private final String name;

    private final String host;

    private final int port;

    public ResolvedServiceInfo(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResolvedServiceInfo)) {
            return false;
        }
        ResolvedServiceInfo other = (ResolvedServiceInfo) o;
        // name and host are dereferenced here and in hashCode, so both must be non-null.
        return port == other.port && name.equals(other.name) && host.equals(other.host);
    }

    @Override
    public int hashCode() {
        // Same combination as the usual 31-multiplier fold: ((name × 31) + host) × 31 + port, with
        // int overflow wrapping.
        return (name.hashCode() * 31 + host.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return "ResolvedServiceInfo(name=" + name + ", host=" + host + ", port=" + port + ")";
    }
}
