/*
 * Pairs a history row with a break-line string shown alongside it.
 */
package com.teltario.zhenaudi.setting;

import com.teltario.zhenaudi.datastore.SmartHomeHistoryRow;

public class HistoryItem {

    public String m_breakLine = "";
    public SmartHomeHistoryRow m_history = null;


    public HistoryItem(String breakLine, SmartHomeHistoryRow history) {
        m_breakLine = breakLine;
        m_history = history;
    }
}
