/*
 * Holds a company's full profile: the parent's search-result fields plus registration URL, comment
 * texts, link, schedule note, contacts, payment types, per-day schedules and an ad string from the
 * caller. The factory copies these out of a CompanyProfile and turns contacts and schedules into
 * parcelable wrappers, so the whole object can pass through a Parcel. The parcel constructor reads
 * the parent's fields first, then reads its own fields in exactly the order writeToParcel writes
 * them.
 */
package com.obtevex.citygid.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.data.CompanyProfile;
import org.obtevex.api2gis.data.ContactItem;
import org.obtevex.api2gis.data.DaySchedule;
import org.obtevex.api2gis.data.PaymentType;

public class CompanyProfileSearchResult extends CompanySearchResult {

    /**
     * The ad text is not part of CompanyProfile and comes from the caller. The result is always
     * tagged SearchType.Company.
     */
    public static CompanyProfileSearchResult fromCompanyProfile(CompanyProfile companyProfile, String ad) {
        return new CompanyProfileSearchResult(
                companyProfile.getId(),
                companyProfile.getHash(),
                companyProfile.getName(),
                companyProfile.getAddress(),
                SearchType.Company,
                companyProfile.getLat(),
                companyProfile.getLon(),
                companyProfile.getGroupId(),
                companyProfile.getGroupCount(),
                companyProfile.getMicroComment(),
                companyProfile.getFasWarning(),
                companyProfile.getRubrics(),
                companyProfile.getRegisterBCUrl(),
                companyProfile.getComment(),
                companyProfile.getArticle(),
                companyProfile.getLinkUrl(),
                companyProfile.getLinkText(),
                companyProfile.getScheduleComment(),
                companyProfile.getContacts(),
                companyProfile.getPaymentTypes(),
                companyProfile.getSchedules(),
                ad
        );
    }

    private final String registerBCUrl;
    private final String comment;
    private final String article;
    private final String linkUrl;
    private final String linkText;
    private final String scheduleComment;
    /**
     * Contacts and schedules are stored as parcelable wrappers. Payment types stay as enum values
     * and are parceled by name.
     */
    private final List<ParcelableContactItem> contacts;
    private final List<PaymentType> paymentTypes;
    private final List<ParcelableDaySchedule> schedules;
    private final String ad;

    /**
     * Contacts and schedules must be non-null lists. Each element is copied into a new wrapper
     * list, so later changes to the caller's lists do not show here. The payment type list is kept
     * as the same reference that was passed in.
     */
    protected CompanyProfileSearchResult(String id, String hash, String name, String address, SearchType type, double lat, double lon, String groupId, int groupCount, String microComment, String fasWarning, List<String> rubrics, String registerBCUrl, String comment, String article, String linkUrl, String linkText, String scheduleComment, List<ContactItem> contacts, List<PaymentType> paymentTypes, List<DaySchedule> schedules, String ad) {
        super(id, hash, name, address, type, lat, lon, groupId, groupCount, microComment, fasWarning, rubrics);
        this.registerBCUrl = registerBCUrl;
        this.comment = comment;
        this.article = article;
        this.linkUrl = linkUrl;
        this.linkText = linkText;
        this.scheduleComment = scheduleComment;
        this.contacts = new ArrayList<ParcelableContactItem>();
        for (ContactItem contactItem : contacts) {
            this.contacts.add(ParcelableContactItem.fromContactItem(contactItem));
        }
        this.paymentTypes = paymentTypes;
        this.schedules = new ArrayList<ParcelableDaySchedule>();
        for (DaySchedule schedule : schedules) {
            this.schedules.add(ParcelableDaySchedule.fromDaySchedule(schedule));
        }
        this.ad = ad;
    }

    protected CompanyProfileSearchResult(Parcel in) {
        super(in);
        this.registerBCUrl = in.readString();
        this.comment = in.readString();
        this.article = in.readString();
        this.linkUrl = in.readString();
        this.linkText = in.readString();
        this.scheduleComment = in.readString();
        this.contacts = new ArrayList<ParcelableContactItem>();
        // readTypedList fills the list created just above and builds each element with the
        // wrapper's CREATOR.
        in.readTypedList(this.contacts, ParcelableContactItem.CREATOR);
        // Payment types arrive as a count followed by that many enum names, matching
        // writeToParcel. For example, a count of 2 is followed by two strings, and each is turned
        // back into an enum through PaymentType.safeValueOf.
        int paymentTypeCount = in.readInt();
        this.paymentTypes = new ArrayList<PaymentType>(paymentTypeCount);
        for (int i = 0; i < paymentTypeCount; i++) {
            paymentTypes.add(PaymentType.safeValueOf(in.readString()));
        }
        this.schedules = new ArrayList<ParcelableDaySchedule>();
        in.readTypedList(this.schedules, ParcelableDaySchedule.CREATOR);
        this.ad = in.readString();
    }

    public String getRegisterBCUrl() {
        return registerBCUrl;
    }

    public String getComment() {
        return comment;
    }

    public String getArticle() {
        return article;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getScheduleComment() {
        return scheduleComment;
    }

    public List<ParcelableContactItem> getContacts() {
        return contacts;
    }

    public List<PaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public List<ParcelableDaySchedule> getSchedules() {
        return schedules;
    }

    public String getAd() {
        return ad;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the parcel constructor calls super(in) before reading
        // anything else, so it expects them at the start.
        super.writeToParcel(dest, flags);
        dest.writeString(this.getRegisterBCUrl());
        dest.writeString(this.getComment());
        dest.writeString(this.getArticle());
        dest.writeString(this.getLinkUrl());
        dest.writeString(this.getLinkText());
        dest.writeString(this.getScheduleComment());
        dest.writeTypedList(this.getContacts());
        // The count is written before the names so the reader knows how many strings to consume.
        // paymentTypes must be non-null here.
        dest.writeInt(paymentTypes.size());
        for (PaymentType paymentType : paymentTypes) {
            dest.writeString(paymentType.name());
        }
        dest.writeTypedList(this.getSchedules());
        // The ad string is written last and must stay last to match the read order.
        dest.writeString(this.getAd());
    }

    public static final Creator<CompanyProfileSearchResult> CREATOR = new Creator<CompanyProfileSearchResult>() {

        @Override
        public CompanyProfileSearchResult createFromParcel(Parcel in) {
            return new CompanyProfileSearchResult(in);
        }

        @Override
        public CompanyProfileSearchResult[] newArray(int size) {
            return new CompanyProfileSearchResult[size];
        }

    };

}
