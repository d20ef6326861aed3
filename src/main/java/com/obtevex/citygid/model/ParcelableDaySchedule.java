/*
 * Makes a DaySchedule parcelable by copying its two from/to pairs into a subclass that writes them
 * as four strings, in the order from1, to1, from2, to2.
 */
package com.obtevex.citygid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.obtevex.api2gis.data.DaySchedule;

public class ParcelableDaySchedule extends DaySchedule implements Parcelable {

    /**
     * Copies the values out of any DaySchedule so it can be stored in a parcelable list.
     */
    public static ParcelableDaySchedule fromDaySchedule(DaySchedule daySchedule) {
        return new ParcelableDaySchedule(
                daySchedule.getFrom1(),
                daySchedule.getTo1(),
                daySchedule.getFrom2(),
                daySchedule.getTo2())
        ;
    }

    protected ParcelableDaySchedule(String from1, String to1, String from2, String to2) {
        super(from1, to1, from2, to2);
    }

    protected ParcelableDaySchedule(Parcel in) {
        // Arguments are evaluated left to right, so the reads come in the same order writeToParcel
        // used. Reordering either side would swap the times.
        super(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getFrom1());
        dest.writeString(getTo1());
        dest.writeString(getFrom2());
        dest.writeString(getTo2());

    }

    public static final Parcelable.Creator<ParcelableDaySchedule> CREATOR = new Parcelable.Creator<ParcelableDaySchedule>() {
        @Override
        public ParcelableDaySchedule createFromParcel(Parcel in) {
            return new ParcelableDaySchedule(in);
        }

        @Override
        public ParcelableDaySchedule[] newArray(int size) {
            return new ParcelableDaySchedule[size];
        }
    };

}
