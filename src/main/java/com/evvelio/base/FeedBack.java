/*
 * Snapshot of feedback context: the constructor records the current time as text and takes a
 * screenshot path and a log file name from Tracer, while an arbitrary payload is attached later
 * through setData.
 */
package com.evvelio.base;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("nls")
public class FeedBack {
    private String strDateTime;
    private String photo_path;
    private String log_path;
    private Object object;

    public FeedBack() {
        // Add Time;
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd 'at' HH:mm:ss z");
        // The pattern gives the date, the literal word "at", a 24-hour time and the zone
        // abbreviation.
        strDateTime = formatter.format(new Date(System.currentTimeMillis()));
        photo_path = Tracer.getScreenShot();
        log_path = Tracer.getLogFileName();
    }

    public String getDateTime() {
        return strDateTime;
    }

    public String getPhotoPath() {
        return photo_path;
    }

    public String getLogPath() {
        return log_path;
    }
    
    public void setData(Object object) {
        this.object = object;
    }
    
    /**
     * Returns null until setData has been called.
     */
    public Object getData() {
        return object;
    }
}
