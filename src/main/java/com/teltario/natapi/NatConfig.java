package com.teltario.natapi;

/**
 * The NAT library configuration, passed to NatNativeAPI.
 */
public class NatConfig {
}
