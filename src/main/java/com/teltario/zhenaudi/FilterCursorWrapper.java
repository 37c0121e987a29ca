/*
 * Wraps a history cursor and shows only rows that parse, mapping each visible position to an
 * underlying row through a list built once in the constructor.
 */
package com.teltario.zhenaudi;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows only the history rows that HistoryParser turns into an item (column 1 the date, 3 the
 * event name, 4 the XML), so that every row a reader moves to can be listed.
 */
public class FilterCursorWrapper extends CursorWrapper {
    private ArrayList<Integer> mRows = new ArrayList<Integer>();
    private int mPos = -1;

    public FilterCursorWrapper(Cursor cursor) {
        super(cursor);
        HistoryParser hp = new HistoryParser();
        if (cursor == null)
            return;
        // Visits every underlying row until moveToPosition fails and keeps the parsable positions
        // in ascending order, leaving the wrapped cursor past its last row.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            if (hp.parseNoContext(new Date(cursor.getLong(1)), cursor.getString(3), cursor.getString(4)) != null)
                mRows.add(i);
        }
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public boolean moveToPosition(int position) {
        // Positions clamp to -1 before the first row and to size after the last. Example: with
        // kept rows 0, 2 and 5, position 1 maps to row 2, and moving next from position 2 sets 3,
        // returns false and makes isAfterLast true.
        mPos = Math.max(-1, Math.min(position, mRows.size()));
        return mPos >= 0 && mPos < mRows.size() && super.moveToPosition(mRows.get(mPos));
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPos + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPos - 1);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(mRows.size() - 1);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPos + offset);
    }

    @Override
    public boolean isBeforeFirst() {
        // An empty list counts as both before the first row and after the last.
        return mRows.isEmpty() || mPos == -1;
    }

    @Override
    public boolean isAfterLast() {
        return mRows.isEmpty() || mPos == mRows.size();
    }
}
