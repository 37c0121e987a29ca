/*
 * Callbacks keyed by an int id for a switch, a seek bar percent, an arrow tap and a toggle.
 */
package com.teltario.zhenaudi.adapter;

public interface OnGeneralListener
{
    public void onGeneralSwitch(int id, boolean isOn);
    public void onGeneralSeekBarChanged(int id, int percent);
    public void onGeneralArrow(int id);
    public void onGeneralToogleSwitch(int id, boolean isOn);
}
