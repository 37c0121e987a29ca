/*
 * Mutable holder of gateway settings, starting with an empty name, the LED on and zero devices.
 */
package com.teltario.zhenaudi.datastore;

public class SmartHomeSetting {

    public String gatewayName;
    public boolean bLedOn;
    public int numberOfDevices;

    public SmartHomeSetting() {
        this.gatewayName = "";
        this.bLedOn = true;
        this.numberOfDevices = 0;
    }

}
