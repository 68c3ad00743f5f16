/*
 * Serializable notification record pairing an integer id with a text that may be null. Equality
 * and hash code both use the id and the text, and both treat a null text as a valid value, so the
 * two stay consistent.
 */
package com.ralbevel.android.weeklyplanner.model;

import java.io.Serializable;

/**
 * Notification entity holding an id and its notification text.
 */
public class Notification implements Serializable {

    // #################################################################################################################
    //  Members
    // #################################################################################################################

    private static final long serialVersionUID = -4776552053031113214L;

    /**
     * Stays 0 until setId is called; neither constructor assigns it.
     */
    private int mId;
    private String mNotification;

    // #################################################################################################################
    //  Constructors
    // #################################################################################################################

    public Notification() {
    }

    /**
     * Sets only the text; the id keeps its default of 0.
     */
    public Notification(String notification) {
        mNotification = notification;
    }

    // #################################################################################################################
    //  Methods
    // #################################################################################################################

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }

        final Notification other = (Notification) o;

        if (this.mId != other.mId) {
            return false;
        }
        // Two null texts count as equal, and a null text never equals a non-null one, so equals
        // never throws on a missing text.
        if (this.mNotification == null) {
            if (other.mNotification != null) {
                return false;
            }
        } else if (!this.mNotification.equals(other.mNotification)) {
            return false;
        }
        return true;
    }

    public int getId() {
        return mId;
    }

    public String getNotification() {
        return mNotification;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mId;
        // A null text adds 0. Example: with id 3 and a null text, the result is 31 * (31 * 1 + 3)
        // + 0 = 1054.
        result = prime * result + ((mNotification == null) ? 0 : mNotification.hashCode());
        return result;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Accepts null; equals, hashCode and toString all handle a null text.
     */
    public void setNotification(String notification) {
        mNotification = notification;
    }

    @Override
    public String toString() {
        // Prints a null text as the word null rather than failing.
        return getClass().getSimpleName()
                + "[id: " + mId
                + "\nnotification: " + mNotification
                + "\n]";
    }
}
