/*
 * Builds and recognizes light-control payloads of four param elements in the order saturation,
 * brightness, hue and on/off, with -1 in each slot a helper does not set.
 */
package com.teltario.zhenaudi.common;

import java.util.Locale;

public class HueHelp {
    public static String getPayload( int saturation, int brightness, int hue, boolean onoff )
    {
        String value;
        // Locale.US keeps the numbers in ASCII digits whatever the device locale; on/off is
        // written as 1 or 0.
        value = String.format(Locale.US, "<param>%d</param><param>%d</param><param>%d</param><param>%d</param>",
                saturation,brightness,hue,onoff?1:0);
        return value;
    }

    public static String getPayload( int saturation, int brightness, int hue )
    {
        return getPayload(saturation, brightness, hue, true);
    }

    public static String getOnOffPayload( boolean os )
    {
        return getPayload(-1, -1, -1, os);
    }

    public static String getSaturationPayload( int s )
    {
        return getPayload(s, -1, -1, true);
    }

    public static String getBrightnessPayload( int v )
    {
        return getPayload(-1, v, -1, true);
    }

    public static String getHuePayload( int h )
    {
        return getPayload(-1, -1, h, true);
    }

    /**
     * Uses an exact string match, so only a pure on/off payload counts: getHuePayload(120) also
     * carries on=1 but is not ON.
     */
    public static boolean isON( String payload )
    {
        if( payload.equals( HueHelp.getOnOffPayload(true) ) )
            return true;
        else
            return false;
    }

    public static boolean isOFF( String payload )
    {
        if( payload.equals( HueHelp.getOnOffPayload(false) ) )
            return true;
        else
            return false;
    }
}
