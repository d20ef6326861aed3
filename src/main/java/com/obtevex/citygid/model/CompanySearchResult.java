/*
 * Represents a company hit in search lists by adding name, address, group data, micro comment,
 * warning text and rubrics to the base id, hash, type and coordinates. The title is the name, and
 * the description falls back from the address to the micro comment. Subclasses extend both
 * constructors and writeToParcel, so the field order written here is the layout they build on.
 */
package com.obtevex.citygid.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.obtevex.api2gis.data.Company;

public class CompanySearchResult extends SearchResult {

    /**
     * With showCityInAddress the city is put in front: city "Tomsk" and address "Lenina 5" give
     * "Tomsk, Lenina 5", while an empty or null address gives just "Tomsk" with no trailing comma.
     */
    public static CompanySearchResult fromCompany(Company company, boolean showCityInAddress) {
        String address = company.getAddress();
        if (showCityInAddress) {
            address = company.getCityName() + (StringUtils.isEmpty(address) ? "" : ", " + address);
        }
        return new CompanySearchResult(
                company.getId(),
                company.getHash(),
                company.getName(),
                address,
                SearchType.Company,
                company.getLat(),
                company.getLon(),
                company.getGroupId(),
                company.getGroupCount(),
                company.getMicroComment(),
                company.getFasWarning(),
                company.getRubrics()
        );
    }

    private final String name;
    private final String address;
    private final String groupId;
    private final int groupCount;
    private final String microComment;
    private final String fasWarning;
    private final List<String> rubrics;

    protected CompanySearchResult(String id, String hash, String name, String address, SearchType type, double lat, double lon, String groupId, int groupCount, String microComment, String fasWarning, List<String> rubrics) {
        super(id, hash, type, lat, lon);
        this.name = name;
        this.address = address;
        this.groupId = groupId;
        this.groupCount = groupCount;
        this.microComment = microComment;
        this.fasWarning = fasWarning;
        this.rubrics = rubrics;
    }

    protected CompanySearchResult(Parcel in) {
        super(in);
        this.name = in.readString();
        this.address = in.readString();
        this.groupId = in.readString();
        this.groupCount = in.readInt();
        this.microComment = in.readString();
        this.fasWarning = in.readString();
        // The list is created before reading because readStringList fills an existing list. The
        // getter returns that same list.
        this.rubrics = new ArrayList<String>();
        in.readStringList(this.getRubrics());
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getDescription() {
        // A null or empty address falls back to the micro comment, which may itself be null.
        String result = getAddress();
        if (StringUtils.isEmpty(result)) {
            result = getMicroComment();
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must mirror the parcel constructor exactly, because a Parcel
        // carries no field names.
        super.writeToParcel(dest, flags);
        dest.writeString(this.getName());
        dest.writeString(this.getAddress());
        dest.writeString(this.getGroupId());
        dest.writeInt(this.getGroupCount());
        dest.writeString(this.getMicroComment());
        dest.writeString(this.getFasWarning());
        dest.writeStringList(this.getRubrics());
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public String getMicroComment() {
        return microComment;
    }

    public String getFasWarning() {
        return fasWarning;
    }

    public List<String> getRubrics() {
        return rubrics;
    }

    /**
     * Recreates a plain CompanySearchResult. Each subclass declares its own CREATOR so that its
     * extra fields are read too.
     */
    public static final Creator<CompanySearchResult> CREATOR = new Creator<CompanySearchResult>() {

        @Override
        public CompanySearchResult createFromParcel(Parcel in) {
            return new CompanySearchResult(in);
        }

        @Override
        public CompanySearchResult[] newArray(int size) {
            return new CompanySearchResult[size];
        }

    };

}
