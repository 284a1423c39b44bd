/*
 * Describes the addresses for one host: an ordered list of primary IPs, a list of fallback IPs, a
 * TTL and an expiry value. HostInfoBuilder collects the IPs in insertion-ordered sets, so a
 * repeated IP is stored once per set, and build() copies them into lists. toBuilder() goes the
 * other way, giving a builder from which a modified copy can be made. The resolve methods turn the
 * stored strings into InetAddress objects tagged with the host name.
 */
package com.ju.lib.gslb.config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 视为不可变对象, 可以使用{@link HostInfoBuilder}来创建
 *
 */
public class HostInfo {
    private String host;
    private long ttl;
    private List<String> primaryIps, fallbackIps;
    private long expiry;

    private HostInfo(HostInfoBuilder builder) {
        this.host = builder.host;
        // Copies, so later additions to the builder do not change this instance.
        this.primaryIps = new ArrayList<>(builder.primaryIps);
        this.fallbackIps = new ArrayList<>(builder.fallbackIps);

        this.ttl = builder.ttl;
        this.expiry = builder.expiry;
    }

    public String getHost() {
        return host;
    }

    public long getTtl() {
        return ttl;
    }

    public List<String> getPrimaryIps() {
        return Collections.unmodifiableList(primaryIps);
    }

    public List<String> getFallbackIps() {
        return Collections.unmodifiableList(fallbackIps);
    }

    public List<InetAddress> resolvePrimary() {
        List<InetAddress> addresses = new ArrayList<>();

        for (String ip : primaryIps) {
            try {
                addresses.add(InetAddress.getByAddress(getHost(), InetAddress.getByName(ip).getAddress()));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        return addresses;
    }

    public List<InetAddress> resolveFallback() {
        List<InetAddress> addresses = new ArrayList<>();

        for (String ip : fallbackIps) {
            try {
                addresses.add(InetAddress.getByAddress(getHost(), InetAddress.getByName(ip).getAddress()));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        return addresses;
    }

    /**
     * Counts the stored primary IP strings, which can exceed what resolvePrimary returns if some
     * fail to parse.
     */
    public int primaryCount() {
        return primaryIps.size();
    }

    public long getExpiry() {
        return expiry;
    }

    public HostInfoBuilder toBuilder() {
        return new HostInfoBuilder(this);
    }

    @Override
    public String toString() {
        // expiry is not part of this text.
        return "HostInfo: " + host + ", " + ttl + ", " + primaryIps + ", " +fallbackIps;
    }

    public static final class HostInfoBuilder {
        private String host;
        private long ttl, expiry;
        private Set<String> primaryIps, fallbackIps;

        private HostInfoBuilder(HostInfo hostInfo) {
            this.host = hostInfo.host;
            // LinkedHashSet keeps first-seen order and drops repeats: adding ["a","b","a"] stores
            // ["a","b"].
            this.primaryIps = new LinkedHashSet<>(hostInfo.getPrimaryIps());
            this.fallbackIps = new LinkedHashSet<>(hostInfo.getFallbackIps());
            this.ttl = hostInfo.ttl;
            this.expiry = hostInfo.expiry;
        }

        public HostInfoBuilder() {
            primaryIps = new LinkedHashSet<>();
            fallbackIps = new LinkedHashSet<>();
        }

        public HostInfoBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public HostInfoBuilder setTtl(long ttl) {
            this.ttl = ttl;
            return this;
        }

        public HostInfoBuilder addPrimaryIps(Collection<String> ips) {
            primaryIps.addAll(ips);
            return this;
        }

        public HostInfoBuilder addFallbackIps(Collection<String> ips) {
            fallbackIps.addAll(ips);
            return this;
        }

        public HostInfoBuilder setExpiry(long expiry) {
            this.expiry = expiry;
            return this;
        }

        public HostInfo build() {
            return new HostInfo(this);
        }
    }
}
