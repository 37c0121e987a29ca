/*
 * Callback that queryTSD invokes once with result text or an exception.
 */
package com.brireria;

public abstract class BrireRiaHelpListener {
    public abstract void onEvent(String result, Exception e);
}
