package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * Reply of msgbox/homepoint: point is true while the message center has unread messages.
 */
public class NewMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean point;

    public boolean isPoint() {
        return point;
    }

    public void setPoint(boolean point) {
        this.point = point;
    }
}
