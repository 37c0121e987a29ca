// Stand-in for MPAndroidChart (not served): the chart's description text component.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
