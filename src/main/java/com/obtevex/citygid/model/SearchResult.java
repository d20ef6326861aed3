/*
 * Base for all search results. It holds the id, hash, result type and coordinates, and these five
 * values open every parcel. Subclasses call super(in) before reading their own fields and
 * super.writeToParcel before writing them.
 */
package com.obtevex.citygid.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SearchResult implements Parcelable {

    private final String id;
    private final String hash;
    private final SearchType type;
    private final double lat;
    private final double lon;

    public SearchResult(String id, String hash, SearchType type, double lat, double lon) {
        this.id = id;
        this.hash = hash;
        this.type = type;
        this.lat = lat;
        this.lon = lon;
    }

    protected SearchResult(Parcel in) {
        this.id = in.readString();
        this.hash = in.readString();
        // The type is parceled as its enum name, so it must be non-null when written.
        this.type = SearchType.valueOf(in.readString());
        this.lat = in.readDouble();
        this.lon = in.readDouble();
    }

    public abstract String getTitle();

    public abstract String getDescription();

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public SearchType getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean hasCoordinates() {
        // A zero on either axis, or NaN, counts as no position: lat 0 with lon 84.9 gives false.
        return getLat() != 0 && getLon() != 0 && !Double.isNaN(getLat()) && !Double.isNaN(getLon());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getId());
        dest.writeString(this.getHash());
        dest.writeString(this.getType().name());
        dest.writeDouble(this.getLat());
        dest.writeDouble(this.getLon());
    }

}
