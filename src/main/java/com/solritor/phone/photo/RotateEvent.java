/*
 * Carries an image url together with a rotation angle.
 */
package com.solritor.phone.photo;

public class RotateEvent {
    public String url;
    public int angle;

    public RotateEvent(String url, int angle) {
        this.url = url;
        this.angle = angle;
    }
}
