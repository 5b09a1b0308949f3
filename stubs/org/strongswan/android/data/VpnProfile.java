/*
 * Keeps each profile setting as a plain field, with no checks; the UUID is random, fixed when the
 * profile is made, and has no setter.
 */
package org.strongswan.android.data;

import java.util.UUID;

/**
 * Stand-in for a strongSwan VPN profile: where to connect and with which credentials. Each profile
 * gets its own UUID.
 */
public final class VpnProfile {
    private final UUID uuid = UUID.randomUUID();
    private String name;
    private String gateway;
    private String username;
    private String password;
    private String remoteId;
    private VpnType vpnType;

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }
}
