package com.teltario.zhenaudi.datastore;

import android.util.Log;

public class SmartHomePhoto {

    private int Id;
    private long ModifiedTime;
    public SmartHomePhoto(int id, long modifiedTime) {

        this.Id = id;
        this.ModifiedTime = modifiedTime;
    }

    public void Print() {

        Log.v("XXXX", "id=" + this.Id + " ModifiedTime=" + this.ModifiedTime);
    }

    public int getId() {
        return Id;
    }

    public long getModifiedTime() {
        return ModifiedTime;
    }

    /**
     * Equal only when both id and modified time match. The same id with a newer modified time
     * compares unequal, so a changed photo is detected.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SmartHomePhoto))
            return false;

        if (this.Id == ((SmartHomePhoto)obj).Id &&
                this.ModifiedTime == ((SmartHomePhoto)obj).ModifiedTime) {

            return true;
        }
        else {
            return false;
        }
    }
}
