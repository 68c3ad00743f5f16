/*
 * Serializable plan record holding a name, an enabled flag, a Date and one boolean flag for each
 * day of the week from Sunday to Saturday. The full constructor always creates an enabled plan.
 * The no-argument constructor leaves the plan disabled, with a null name and time and every day
 * off. equals and hashCode both cover all eleven fields, including the id, so two plans with the
 * same content but different ids are not equal.
 */
package com.ralbevel.android.weeklyplanner.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Representation of a planner's weekly time frame.
 */
public class Plan implements Serializable {

    // #################################################################################################################
    //  Members
    // #################################################################################################################

    private static final long serialVersionUID = 2360576372499486721L;

    /**
     * Defaults to 0 and is only set through setId; neither constructor assigns it.
     */
    private int mId;
    private String mName;
    private boolean mEnabled;
    /**
     * Stored and returned as the same Date reference in both directions, never copied. Changing
     * that Date object therefore changes this plan's equality and hash code.
     */
    private Date mTime;
    private boolean mSunday;
    private boolean mMonday;
    private boolean mTuesday;
    private boolean mWednesday;
    private boolean mThursday;
    private boolean mFriday;
    /**
     * Named differently from the other day fields, but it is read through isSaturday and written
     * through setSaturday like the rest.
     */
    private boolean mIsSaturday;

    // #################################################################################################################
    //  Constructors
    // #################################################################################################################

    /**
     * Empty constructor.
     */
    public Plan() {
    }

    /**
     * Creates an enabled plan for the given name, time and week days.
     */
    public Plan(String name, Date time, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean isSaturday) {
        // The name and time are stored exactly as given, even when null; later null checks in
        // equals and hashCode cover that case.
        mName = name;
        mTime = time;
        mSunday = sunday;
        mMonday = monday;
        mTuesday = tuesday;
        mWednesday = wednesday;
        mThursday = thursday;
        mFriday = friday;
        mIsSaturday = isSaturday;
        // Set to true here, whereas the no-argument constructor leaves it false.
        mEnabled = true;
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

        final Plan other = (Plan) o;

        // Every field is compared, the day flags included. A plan enabled for Monday only
        // therefore differs from one enabled for Monday and Tuesday, even when the name, time and
        // id are all the same.
        if (this.mEnabled != other.mEnabled) {
            return false;
        }
        if (this.mFriday != other.mFriday) {
            return false;
        }
        if (this.mId != other.mId) {
            return false;
        }
        if (this.mIsSaturday != other.mIsSaturday) {
            return false;
        }
        if (this.mMonday != other.mMonday) {
            return false;
        }
        // Null-safe comparison: two null names count as equal, and a null name never equals a
        // non-null one.
        if (this.mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!this.mName.equals(other.mName)) {
            return false;
        }
        if (this.mSunday != other.mSunday) {
            return false;
        }
        if (this.mThursday != other.mThursday) {
            return false;
        }
        // Date equality compares the stored instant, so two distinct Date objects holding the same
        // time are equal.
        if (this.mTime == null) {
            if (other.mTime != null) {
                return false;
            }
        } else if (!this.mTime.equals(other.mTime)) {
            return false;
        }
        if (this.mTuesday != other.mTuesday) {
            return false;
        }
        if (this.mWednesday != other.mWednesday) {
            return false;
        }
        return true;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the stored Date itself, so the caller shares it with this plan.
     */
    public Date getTime() {
        return mTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each boolean field adds 1231 when true and 1237 when false, the same values
        // Boolean.hashCode uses. Fields are mixed in the same order every time, so equal plans
        // always hash alike.
        result = prime * result + (mEnabled ? 1231 : 1237);
        result = prime * result + (mFriday ? 1231 : 1237);
        result = prime * result + mId;
        result = prime * result + (mIsSaturday ? 1231 : 1237);
        result = prime * result + (mMonday ? 1231 : 1237);
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + (mSunday ? 1231 : 1237);
        result = prime * result + (mThursday ? 1231 : 1237);
        // A null time adds 0, mirroring the null case in equals.
        result = prime * result + ((mTime == null) ? 0 : mTime.hashCode());
        result = prime * result + (mTuesday ? 1231 : 1237);
        result = prime * result + (mWednesday ? 1231 : 1237);
        return result;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isFriday() {
        return mFriday;
    }

    public boolean isMonday() {
        return mMonday;
    }

    public boolean isSaturday() {
        return mIsSaturday;
    }

    public boolean isSunday() {
        return mSunday;
    }

    public boolean isThursday() {
        return mThursday;
    }

    public boolean isTuesday() {
        return mTuesday;
    }

    public boolean isWednesday() {
        return mWednesday;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setFriday(boolean isFriday) {
        mFriday = isFriday;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setMonday(boolean isMonday) {
        mMonday = isMonday;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSaturday(boolean isSaturday) {
        mIsSaturday = isSaturday;
    }

    public void setSunday(boolean isSunday) {
        mSunday = isSunday;
    }

    public void setThursday(boolean isThursday) {
        mThursday = isThursday;
    }

    /**
     * Keeps the caller's Date reference rather than a copy of it.
     */
    public void setTime(Date time) {
        mTime = time;
    }

    public void setTuesday(boolean isTuesday) {
        mTuesday = isTuesday;
    }

    public void setWednesday(boolean isWednesday) {
        mWednesday = isWednesday;
    }

    @Override
    public String toString() {
        // Lists the id, name, enabled flag, time and all seven day flags, one per line.
        return getClass().getSimpleName()
                + "[id: " + mId
                + "\nname: " + mName
                + "\nenabled: " + mEnabled
                + "\ntime: " + mTime
                + "\nisSunday: " + mSunday
                + "\nisMonday: " + mMonday
                + "\nisTuesday: " + mTuesday
                + "\nisWednesday: " + mWednesday
                + "\nisThursday: " + mThursday
                + "\nisFriday: " + mFriday
                + "\nisSaturday: " + mIsSaturday
                + "\n]";
    }
}
