/*
 * Base listener whose HistoryItem click callback does nothing unless overridden.
 */
package com.teltario.zhenaudi.adapter;

import com.teltario.zhenaudi.setting.HistoryItem;

public class OnHistoryItemListener
{
    public void onHistoryItemClick(HistoryItem historyItem)
    {
    }
}
