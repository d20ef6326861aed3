/*
 * Represents a geographic hit, a house or another kind of place, in the same search lists as
 * companies. The factory copies a GeoObject's address parts, names and purpose, together with the
 * city the search was run in. That city is used only to decide whether the description should
 * mention the place's own city. Title and description are chosen by geo type: houses get a
 * building-aware title and a line with purpose, city and street. Parcel reading and writing follow
 * the same field order after the base fields.
 */
package com.obtevex.citygid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;
import org.obtevex.api2gis.data.GeoObject;
import org.obtevex.api2gis.data.GeoType;

public class PlaceSearchResult extends SearchResult {

    /**
     * city is the city of the search, not of the object, and becomes searchCity.
     */
    public static PlaceSearchResult fromGeoObject(GeoObject geoObject, String city) {
        return new PlaceSearchResult(
                geoObject.getId(),
                geoObject.getProjectId(),
                geoObject.getType(),
                geoObject.getName(),
                geoObject.getShortName(),
                geoObject.getKeyword(),
                geoObject.getLat(),
                geoObject.getLon(),
                geoObject.getCity(),
                geoObject.getDistrict(),
                geoObject.getStreet(),
                geoObject.getBuildingNumber(),
                geoObject.getPostCode(),
                geoObject.getBuildingName(),
                geoObject.getPurpose(),
                geoObject.getElevation(),
                city
        );
    }

    private final long projectId;
    private final GeoType geoType;
    private final String name;
    private final String shortName;
    private final String keyword;
    private final String city;
    private final String district;
    private final String street;
    private final String buildingNumber;
    private final String postCode;
    private final String buildingName;
    private final String purpose;
    private final String elevation;
    /**
     * The city the search was made in. It is compared with city so the description can leave out a
     * city that repeats it.
     */
    private final String searchCity;

    protected PlaceSearchResult(String id, long projectId, GeoType geoType, String name, String shortName, String keyword, double lat, double lon, String city, String district, String street, String buildingNumber, String postCode, String buildingName, String purpose, String elevation, String searchCity) {
        // Places have no hash, so null goes to the base class and is parceled as a null string.
        super(id, null, SearchType.Place, lat, lon);
        this.projectId = projectId;
        this.geoType = geoType;
        this.name = name;
        this.shortName = shortName;
        this.keyword = keyword;
        this.city = city;
        this.district = district;
        this.street = street;
        this.buildingNumber = buildingNumber;
        this.postCode = postCode;
        this.buildingName = buildingName;
        this.purpose = purpose;
        this.elevation = elevation;
        this.searchCity = searchCity;
    }

    protected PlaceSearchResult(Parcel in) {
        super(in);
        this.projectId = in.readLong();
        // The type comes back by its enum name. writeToParcel calls name() on it, so geoType must
        // be non-null before a result can be parceled.
        this.geoType = GeoType.valueOf(in.readString());
        this.name = in.readString();
        this.shortName = in.readString();
        this.keyword = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.street = in.readString();
        this.buildingNumber = in.readString();
        this.postCode = in.readString();
        this.buildingName = in.readString();
        this.purpose = in.readString();
        this.elevation = in.readString();
        this.searchCity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.getProjectId());
        dest.writeString(this.getGeoType().name());
        dest.writeString(this.getName());
        dest.writeString(this.getShortName());
        dest.writeString(this.getKeyword());
        dest.writeString(this.getCity());
        dest.writeString(this.getDistrict());
        dest.writeString(this.getStreet());
        dest.writeString(this.getBuildingNumber());
        dest.writeString(this.getPostCode());
        dest.writeString(this.getBuildingName());
        dest.writeString(this.getPurpose());
        dest.writeString(this.getElevation());
        dest.writeString(this.searchCity);
    }

    public long getProjectId() {
        return projectId;
    }

    public GeoType getGeoType() {
        return geoType;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getElevation() {
        return elevation;
    }

    @Override
    public String getTitle() {
        String result;
        // Switching on a null geo type throws, so geoType must be set. Houses prefer the building
        // name and fall back to the full name. Every other type uses the short name.
        switch (getGeoType()) {
            case HOUSE:
                if (!StringUtils.isEmpty(getBuildingName())) {
                    result = getBuildingName();
                } else {
                    result = getName();
                }
                break;
            default:
                result = getShortName();
                break;
        }
        return result;
    }

    @Override
    public String getDescription() {
        String result = null;
        switch (getGeoType()) {
            case HOUSE:
                // For a house, the line starts with the purpose, or with the geo type's name if
                // the purpose is empty, and then adds parts joined by a bullet. Example: purpose
                // "Office", search city "Omsk", city "Tomsk", street "Lenina" and number "5" give
                // "Office • Tomsk • Lenina 5".
                if (!StringUtils.isEmpty(getPurpose())) {
                    result = getPurpose();
                } else if (getGeoType() != null) {
                    result = getGeoType().getName();
                }
                // The object's city is added only when both cities are non-empty and differ
                // ignoring case, so results in the searched city do not repeat it.
                if (!(StringUtils.isEmpty(searchCity) || StringUtils.isEmpty(getCity()) || searchCity.equalsIgnoreCase(getCity()))) {
                    result += " \u2022 " + getCity();
                }
                if (!StringUtils.isEmpty(getStreet())) {
                    result += " \u2022 " + getStreet();
                    // The building number is shown only together with a street. A number without a
                    // street is left out.
                    if (!StringUtils.isEmpty(getBuildingNumber())) {
                        result += " " + getBuildingNumber();
                    }
                }
                break;
            default:
                // Other types are described only by the geo type's name.
                if (getGeoType() != null) {
                    result = getGeoType().getName();
                }
                break;
        }
        return result;
    }

    /**
     * Joins the non-empty parts in postal order with commas. Post code "634050", city "Tomsk", an
     * empty district, street "Lenina" and number "5" give "634050, Tomsk, Lenina, 5". If all parts
     * are empty, the result is an empty string.
     */
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        append(builder, getPostCode());
        append(builder, getCity());
        append(builder, getDistrict());
        append(builder, getStreet());
        append(builder, getBuildingNumber());
        return builder.toString();
    }

    protected static void append(StringBuilder builder, String string) {
        if (!StringUtils.isEmpty(string)) {
            // The separator goes only before the second and later parts, so the result never
            // starts with a comma.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(string);
        }
    }

    public static final Creator<PlaceSearchResult> CREATOR = new Creator<PlaceSearchResult>() {

        @Override
        public PlaceSearchResult createFromParcel(Parcel in) {
            return new PlaceSearchResult(in);
        }

        @Override
        public PlaceSearchResult[] newArray(int size) {
            return new PlaceSearchResult[size];
        }

    };

}
