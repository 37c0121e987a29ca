package com.teltario.natapi;

/**
 * A service port, passed to NatNativeAPI.NatMakeCall.
 */
public class SrvPort {
}
