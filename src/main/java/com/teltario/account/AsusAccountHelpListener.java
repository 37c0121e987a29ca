/*
 * Callback base whose onEvent receives an event type and an exception.
 */
package com.teltario.account;

public abstract class AsusAccountHelpListener {
    public abstract void onEvent(String type, Exception e);
}
