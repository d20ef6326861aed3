/*
 * Makes a ContactItem parcelable by copying its type, value, alias and comment into a subclass
 * that writes them as four strings. Items enter through fromContactItem and are carried across
 * parcels by writeToParcel and CREATOR.
 */
package com.obtevex.citygid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.obtevex.api2gis.data.ContactItem;
import org.obtevex.api2gis.data.ContactType;

public class ParcelableContactItem extends ContactItem implements Parcelable {

    public static ParcelableContactItem fromContactItem(ContactItem contactItem) {
        return new ParcelableContactItem(
                contactItem.getType(),
                contactItem.getValue(),
                contactItem.getAlias(),
                contactItem.getComment()
        );
    }

    protected ParcelableContactItem(ContactType type, String value, String alias, String comment) {
        super(type, value, alias, comment);
    }

    protected ParcelableContactItem(Parcel in) {
        // Java evaluates arguments left to right, so the four reads happen in the same order that
        // writeToParcel writes them.
        super(
                ContactType.safeValueOf(in.readString()),
                in.readString(),
                in.readString(),
                in.readString()
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing type is written as a null string. On reading, that null string is passed to
        // ContactType.safeValueOf.
        dest.writeString(getType() != null ? getType().name() : null);
        dest.writeString(getValue());
        dest.writeString(getAlias());
        dest.writeString(getComment());
    }

    public static final Parcelable.Creator<ParcelableContactItem> CREATOR = new Parcelable.Creator<ParcelableContactItem>() {
        @Override
        public ParcelableContactItem createFromParcel(Parcel in) {
            return new ParcelableContactItem(in);
        }

        @Override
        public ParcelableContactItem[] newArray(int size) {
            return new ParcelableContactItem[size];
        }
    };

}
