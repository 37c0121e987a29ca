package com.teltario.natapi;

/**
 * An instant message, passed to NatNativeAPI.NatSendIM.
 */
public class InstantMessage {
}
