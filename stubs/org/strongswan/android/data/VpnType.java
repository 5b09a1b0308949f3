package org.strongswan.android.data;

/**
 * Stand-in for strongSwan's VPN types; the app uses IKEv2 with EAP (user name and password).
 */
public enum VpnType {
    IKEV2_EAP
}
