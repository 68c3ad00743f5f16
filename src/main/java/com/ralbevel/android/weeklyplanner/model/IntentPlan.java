/*
 * Serializable holder of two integers, a record id and a plan id, meant to be attached to an
 * Intent as an extra. Equality and hashing use both fields, so two holders match only when both
 * ids are the same.
 */
package com.ralbevel.android.weeklyplanner.model;

import java.io.Serializable;

/**
 * Helper class for transferring a <tt>Plan</tt> entity as <tt>Intent</tt> extra.
 */
public class IntentPlan implements Serializable {

    // #################################################################################################################
    //  Members
    // #################################################################################################################

    private static final long serialVersionUID = 8617168548493608129L;

    /**
     * Stays 0 until setId is called, because neither constructor assigns it.
     */
    private int mId;
    private int mPlanId;

    // #################################################################################################################
    //  Constructors
    // #################################################################################################################

    public IntentPlan() {
    }

    /**
     * Sets only the plan id; the record id keeps its default of 0.
     */
    public IntentPlan(int planId) {
        mPlanId = planId;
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

        final IntentPlan other = (IntentPlan) o;

        // Both int fields must match; the getClass check above also keeps subclass instances from
        // being equal to this class.
        if (this.mId != other.mId) {
            return false;
        }
        if (this.mPlanId != other.mPlanId) {
            return false;
        }
        return true;
    }

    public int getId() {
        return mId;
    }

    public int getPlanId() {
        return mPlanId;
    }

    @Override
    public int hashCode() {
        // Example: with id 2 and planId 5, the result is 31 * (31 * 1 + 2) + 5 = 1028.
        final int prime = 31;
        int result = 1;
        result = prime * result + mId;
        result = prime * result + mPlanId;
        return result;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setPlanId(int planId) {
        mPlanId = planId;
    }

    @Override
    public String toString() {
        // Yields a multi-line string, with each field on its own line after the class name.
        return getClass().getSimpleName()
                + "[id: " + mId
                + "\nplanId: " + mPlanId
                + "\n]";
    }
}
