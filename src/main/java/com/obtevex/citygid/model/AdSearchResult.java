/*
 * Adapts an Advertising record into a company-style search result tagged SearchType.Ad, so ads can
 * sit in the same lists as companies. It adds no fields and keeps the parent's parcel layout. Only
 * the description changes: it shows the micro comment instead of the address.
 */
package com.obtevex.citygid.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.obtevex.api2gis.data.Advertising;

public class AdSearchResult extends CompanySearchResult {

    /**
     * The ad's city name fills the address slot, because no street address is taken from the ad.
     */
    public static CompanySearchResult fromAd(Advertising ad) {
        return new AdSearchResult(
                ad.getId(),
                ad.getHash(),
                ad.getName(),
                ad.getCityName(),
                SearchType.Ad,
                ad.getLat(),
                ad.getLon(),
                ad.getGroupId(),
                ad.getGroupCount(),
                ad.getMicroComment(),
                ad.getFasWarning(),
                ad.getRubrics()
        );
    }

    protected AdSearchResult(String id, String hash, String name, String address, SearchType type, double lat, double lon, String groupId, int groupCount, String microComment, String fasWarning, List<String> rubrics) {
        super(id, hash, name, address, type, lat, lon, groupId, groupCount, microComment, fasWarning, rubrics);
    }

    protected AdSearchResult(Parcel in) {
        super(in);
    }

    @Override
    public String getDescription() {
        // Ignores the address, which holds only the city here, and returns the micro comment as
        // is, even when it is empty or null.
        return super.getMicroComment();
    }

    public static final Parcelable.Creator<AdSearchResult> CREATOR = new Parcelable.Creator<AdSearchResult>() {

        @Override
        public AdSearchResult createFromParcel(Parcel in) {
            return new AdSearchResult(in);
        }

        @Override
        public AdSearchResult[] newArray(int size) {
            return new AdSearchResult[size];
        }

    };

}
