/*
 * Checked exception carrying only a message; ServiceBean throws it for null required arguments.
 */
package com.brireria.tsdbase;

public class ACSException extends Exception{
    public ACSException(String msg) {
        super(msg);
    }
}
