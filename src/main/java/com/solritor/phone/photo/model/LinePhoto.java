/*
 * Photo keyed by a numeric time value, where equality and hashing use time alone, so sets and maps
 * keep one entry per time; getTimeStr turns that key into display text.
 */
package com.solritor.phone.photo.model;

import com.solritor.module.Photo;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.util.TimeUtil;

public class LinePhoto extends Photo {
    public int time;
    public boolean isNoMore;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LinePhoto that = (LinePhoto) obj;
        return time == that.time;

    }

    @Override
    public int hashCode() {
        return String.valueOf(time).hashCode();
    }

    /**
     * Values below 201700 give the unknown-time string; otherwise e.g. 201703 yields substring
     * "03", so getDayOfMONTH(2) is called and "2017" is appended.
     */
    public String getTimeStr() {
        if (time < 201700) {
            return IHApplication.getContext().getString(R.string.time_unknown);
        }
        final int day = Integer.parseInt(String.valueOf(time).substring(4, 6));
        return TimeUtil.getDayOfMONTH(day - 1) + "     " + String.valueOf(time).substring(0, 4);
    }
}
