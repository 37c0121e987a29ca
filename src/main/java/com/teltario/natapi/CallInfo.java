package com.teltario.natapi;

/**
 * The call to make, passed to NatNativeAPI.NatMakeCall.
 */
public class CallInfo {
}
