package com.teltario.natapi;

/**
 * The tunnel parameters held in NatTnlInfo.
 */
public class ParaInfo {
}
