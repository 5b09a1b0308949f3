/*
 * Holds one shared integer constant, ZERO, with the value 0.
 */
package com.cc.vpn;

public class AppConstants {
    public static final int ZERO = 0;
}
