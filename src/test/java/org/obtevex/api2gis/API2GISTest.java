/*
 * Calls the static API2GIS methods against whatever Host.app() sets up and checks counts, names,
 * parsed enums and schedules in the replies. Small helpers build a company search, turn its first
 * hit into a profile, and list company names. Later tests cover replies handed to a
 * ResponseListener, error replies, replies missing fields, and the request URLs built by getURL
 * without sending anything.
 */
package org.obtevex.api2gis;

import com.obtevex.citygid.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obtevex.api2gis.data.City;
import org.obtevex.api2gis.data.Company;
import org.obtevex.api2gis.data.CompanyProfile;
import org.obtevex.api2gis.data.ContactType;
import org.obtevex.api2gis.data.DaySchedule;
import org.obtevex.api2gis.data.GeoObject;
import org.obtevex.api2gis.data.GeoType;
import org.obtevex.api2gis.data.PaymentType;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.Response;
import org.obtevex.api2gis.data.lists.CityListRequest;
import org.obtevex.api2gis.data.lists.ProjectsRequest;
import org.obtevex.api2gis.data.profile.CompanyProfileRequest;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchRequest;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchResponse;
import org.obtevex.api2gis.data.search.CompanySearchRequest;
import org.obtevex.api2gis.data.search.CompanySearchResponse;
import org.obtevex.api2gis.data.search.GeoSearchRequest;
import org.obtevex.api2gis.data.search.GeoSearchResponse;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The library's public calls through the catalog stand-in and the app's own transport, then the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class API2GISTest {

    @Before
    public void setUp() {
        // Runs before each test, so every API2GIS call below goes through what Host.app() sets up.
        Host.app();
    }

    /**
     * Only what and where are set. The rest keeps the request's defaults, which the URL test shows
     * as page=1, pagesize=20 and sort=relevance.
     */
    private static CompanySearchRequest search(String what, String where) {
        CompanySearchRequest request = new CompanySearchRequest();
        request.setWhat(what);
        request.setWhere(where);
        return request;
    }

    /**
     * Copies the id and hash of the first search hit into the profile request. A search with no
     * hits throws IndexOutOfBoundsException from get(0) before any profile is asked for.
     */
    private static CompanyProfile profile(String what, String where) throws Exception {
        Company company = API2GIS.searchCompany(search(what, where)).getCompanies().get(0);
        CompanyProfileRequest request = new CompanyProfileRequest();
        request.setId(company.getId());
        request.setHash(company.getHash());
        return API2GIS.loadCompanyProfile(request).getCompanyProfile();
    }

    /**
     * Keeps result order, so the names can serve as an assertion message.
     */
    private static List<String> names(List<? extends Company> companies) {
        List<String> names = new ArrayList<>();
        for (Company company : companies) {
            names.add(company.getName());
        }
        return names;
    }

    @Test
    public void searchCompanyGivesTheMatchingCompaniesOfThatCityOnlyWithItsAds() throws Exception {
        CompanySearchResponse response = API2GIS.searchCompany(search("кафе", "Омск"));
        // The names list is the message, so a wrong total prints which companies came back.
        assertEquals(names(response.getCompanies()).toString(), 2, response.getTotal());
        assertTrue(names(response.getCompanies()).contains("Кафе Иртыш, кафе"));
        assertEquals("Бизнес-ланч за 300 ₽", response.getAdvertisings().get(0).getMicroComment());
        assertEquals("Кафе Иртыш", response.getCompanies().get(0).getShortName());
    }

    @Test
    public void searchCompanyPagesUntilTheTotalIsReached() throws Exception {
        CompanySearchRequest request = search("кафе", "Новосибирск");
        CompanySearchResponse first = API2GIS.searchCompany(request);
        // Worked case: a total of 24 with page size 20 gives 20 on page 1 with more data, then 24
        // - 20 = 4 on page 2 with none.
        assertEquals(24, first.getTotal());
        assertEquals(20, first.getSize());
        assertTrue(first.hasMoreData());
        // The same request is reused with only the page changed, so what and where carry over.
        request.setPage(2);
        CompanySearchResponse second = API2GIS.searchCompany(request);
        assertEquals(4, second.getSize());
        assertFalse(second.hasMoreData());
        assertTrue(second.getAdvertisings().isEmpty());
    }

    @Test
    public void searchGeoByWordsAndByPoint() throws Exception {
        GeoSearchRequest request = new GeoSearchRequest();
        request.setWhat("Новосибирск Красный");
        GeoSearchResponse byWords = API2GIS.searchGeo(request);
        assertEquals(2, byWords.getTotal());
        GeoObject house = byWords.getObjects().get(1);
        assertEquals(GeoType.HOUSE, house.getType());
        assertEquals("Бизнес-центр", house.getPurpose());
        // Coordinates are doubles, so they are compared within 1e-6.
        assertEquals(55.032, house.getLat(), 1e-6);
        assertEquals(82.917, house.getLon(), 1e-6);

        request = new GeoSearchRequest();
        // setPoint takes latitude first; the URL test shows it is sent the other way round.
        request.setPoint(55.0300, 82.9120);
        request.setRadius(100);
        assertEquals("Ленина, 12", API2GIS.searchGeo(request).getObjects().get(0).getShortName());
    }

    @Test
    public void searchCompanyInGroupGivesAllItsBranches() throws Exception {
        CompanyInGroupSearchRequest request = new CompanyInGroupSearchRequest();
        request.setFirmID("g-zdorovie");
        CompanyInGroupSearchResponse response = API2GIS.searchCompanyInGroup(request);
        assertEquals(4, response.getTotal());
        // The fourth branch reports the whole group's size, 4, the same as the total.
        assertEquals(4, response.getCompanies().get(3).getGroupCount());
        assertEquals("Бердск", response.getCompanies().get(3).getCityName());
    }

    @Test
    public void loadCompanyProfileGivesContactsScheduleAndPayment() throws Exception {
        CompanyProfile profile = profile("Пельменная", "Новосибирск");
        assertEquals(ContactType.PHONE, profile.getContacts().get(0).getType());
        // The typed overload reaches the fax without relying on its place in the full contact
        // list.
        assertEquals("(383) 222-33-45", profile.getContacts(ContactType.FAX).get(0).getValue());
        // Seven entries, read by position from Monday at index 0, as the next test does with
        // Monday and Saturday.
        assertEquals(7, profile.getSchedules().size());
        assertEquals(PaymentType.NON_CASH, profile.getPaymentTypes().get(1));
        assertEquals("Обед с 12 до 15", profile.getComment());
    }

    @Test
    public void aDayWithTwoIntervalsHasItsBreak() throws Exception {
        List<DaySchedule> schedules = profile("Пельменная", "Новосибирск").getSchedules();
        DaySchedule monday = schedules.get(0);
        // The separator is an em dash, so a hyphen in the expected text would fail. The gap
        // between the two intervals comes back as the break.
        assertEquals("10:00—21:00", monday.getWorkingHours());
        assertEquals("15:00—16:00", monday.getBreakHours());
        DaySchedule saturday = schedules.get(5);
        // A day with a single interval gives null for the break, not an empty string.
        assertEquals(null, saturday.getBreakHours());
    }

    @Test
    public void unknownContactPaymentAndGeoTypesBecomeUnknown() throws Exception {
        CompanyProfile profile = profile("Улыбка", "Новосибирск");
        // A contact type the parser does not know maps to UNKNOWN instead of failing the whole
        // profile.
        assertEquals(ContactType.UNKNOWN, profile.getContacts().get(6).getType());
        assertEquals(PaymentType.CASH_ON_DELIVERY, profile.getPaymentTypes().get(5));
        assertEquals(PaymentType.UNKNOWN, profile.getPaymentTypes().get(6));
        GeoObject object = new GeoObject();
        // org.json accepts the unquoted keys and single quotes of this literal. The unknown type
        // string 'tunnel' gives GeoType.UNKNOWN.
        object.parse(new JSONObject("{id:1, project_id:1, type:'tunnel', name:'x'}"));
        assertEquals(GeoType.UNKNOWN, object.getType());
    }

    @Test
    public void projectsAndCities() throws Exception {
        List<Project> projects = API2GIS.getProjectList();
        assertEquals(4, projects.size());
        // The list call and loadProjects agree on four projects, and the full city list gives 7
        // cities in all.
        assertEquals(4, API2GIS.loadProjects(new ProjectsRequest()).getTotal());
        List<City> cities = API2GIS.getCityList(new CityListRequest(projects.get(0)));
        assertEquals("Бердск", cities.get(1).getName());
        assertEquals(7, API2GIS.getFullCityList(new ProjectsRequest()).size());
    }

    @Test
    public void viewRegistrationsAnswerTrueOnlyForWhatTheStatisticsHostKnows() throws Exception {
        CompanyProfile profile = profile("Зерно", "Новосибирск");
        assertTrue(API2GIS.registerProfileView(profile.getRegisterBCUrl()));
        // Only the profile id inside the registration URL is changed, so the false answer shows
        // the return value follows the host's reply and not just a finished request.
        assertFalse(API2GIS.registerProfileView(profile.getRegisterBCUrl().replace(profile.getId(), "1")));
        String adHash = API2GIS.searchCompany(search("Зерно", "Новосибирск")).getAdvertisings().get(0).getHash();
        assertTrue(API2GIS.registerAdView(adHash));
        assertFalse(API2GIS.registerAdView("nohash"));
    }

    @Test
    public void listenerCallsHandOverTheResponseOrTheError() throws Exception {
        // Capacity 4 holds the three replies awaited below. Each poll waits up to 10 seconds, so a
        // listener that never fires makes the test fail instead of hang: a null cast result throws
        // NullPointerException, and a null string fails assertEquals.
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
        ResponseListener listener = new ResponseListener() {
            @Override
            public void responseReceived(Response response) {
                results.add(response);
            }

            @Override
            public void error(String description) {
                results.add(description);
            }
        };
        API2GIS.searchCompany(search("аптека", "Москва"), listener);
        // A search that finds nothing still reaches responseReceived, with an empty response, not
        // error.
        assertTrue(((CompanySearchResponse) results.poll(10, TimeUnit.SECONDS)).isEmpty());
        GeoSearchRequest geo = new GeoSearchRequest();
        geo.setWhat("Омск Ленина");
        API2GIS.searchGeo(geo, listener);
        assertEquals(2, ((GeoSearchResponse) results.poll(10, TimeUnit.SECONDS)).getTotal());
        // A provider whose open throws makes the request fail before any reply. The IOException's
        // message is the text error receives.
        CompanyInGroupSearchRequest group = new CompanyInGroupSearchRequest(new InputStreamProvider() {
            @Override
            public InputStream open(String url) throws IOException {
                throw new IOException("offline");
            }

            @Override
            public void close() {
            }
        });
        API2GIS.searchCompanyInGroup(group, listener);
        assertEquals("offline", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void anErrorReplyIsAnErrorResponse() throws Exception {
        CompanyInGroupSearchRequest request = new CompanyInGroupSearchRequest();
        request.setFirmID("no-such-group");
        CompanyInGroupSearchResponse response = API2GIS.searchCompanyInGroup(request);
        // An error reply still parses into a response, flagged isError with its code, and counts
        // as empty.
        assertTrue(response.isError());
        assertEquals("groupNotFound", response.getErrorCode());
        assertTrue(response.isEmpty());

        // With the key cleared, the search returns a response carrying keyMissing instead of
        // throwing.
        API2GIS.setKey(null);
        assertEquals("keyMissing", API2GIS.searchCompany(search("кафе", "Омск")).getErrorCode());
    }

    @Test
    public void aReplyWithoutAMandatoryFieldThrows() throws Exception {
        try {
            // A result item lacking its other fields throws APIException.
            CompanySearchResponse.parse(new JSONObject("{api_version:'1.3', response_code:200, total:1, result:[{id:'1'}]}"), search("a", "b"));
            fail();
        } catch (APIException expected) {
        }
        try {
            // A reply without total throws too, even when the result list is empty.
            CompanySearchResponse.parse(new JSONObject("{api_version:'1.3', response_code:200, result:[]}"), search("a", "b"));
            fail();
        } catch (APIException expected) {
        }
    }

    @Test
    public void companySearchUrlSendsWordsOrAPointWithItsRadius() {
        CompanySearchRequest request = search("кофе с собой", "Омск");
        request.setRadius(500);
        // Words are UTF-8 percent-encoded with + for spaces. The radius of 500 is left out while
        // no point is set.
        assertEquals("/search?what=%D0%BA%D0%BE%D1%84%D0%B5+%D1%81+%D1%81%D0%BE%D0%B1%D0%BE%D0%B9"
                + "&where=%D0%9E%D0%BC%D1%81%D0%BA&page=1&pagesize=20&sort=relevance", request.getURL());
        request.setPoint(54.9850123, 73.372);
        request.setPage(3);
        request.setSorting(CompanySearchRequest.SortType.DISTANCE);
        // Once a point is set, it is sent as longitude,latitude, with 54.9850123 cut to five
        // decimals, 54.98501, and the radius follows it.
        assertTrue(request.getURL().endsWith("&point=73.372,54.98501&radius=500&page=3&pagesize=20&sort=distance"));
    }

    @Test
    public void workTimeFilterTakesTheWeekdayAndTimeOfTheCalendarsZone() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Omsk"));
        calendar.setTimeInMillis(1765177200000L); // Mon 2025-12-08 07:00 UTC, 13:00 in Omsk
        CompanySearchRequest request = search("кафе", "Омск");
        request.setWorkTimeFilter(calendar);
        // mon,13:00 is percent-encoded as mon%2C13%3A00. Only the Calendar's own zone is used, not
        // the test JVM's default.
        assertTrue(request.getURL().contains("&filters[worktime]=mon%2C13%3A00&"));
    }

    @Test
    public void geoSearchUrlSendsRadiusOnlyWhenGiven() {
        GeoSearchRequest request = new GeoSearchRequest();
        request.setWhat("Омск Ленина");
        // format=short and limit=100 end the URL in both cases, and no radius is sent without one.
        assertEquals("/geo/search?&q=%D0%9E%D0%BC%D1%81%D0%BA+%D0%9B%D0%B5%D0%BD%D0%B8%D0%BD%D0%B0&format=short&limit=100", request.getURL());
        request.setPoint(54.985, 73.372);
        request.setRadius(250);
        // With a point, q carries longitude then latitude, 73.372,54.985, followed by radius=250.
        assertEquals("/geo/search?&q=73.372,54.985&radius=250&format=short&limit=100", request.getURL());
    }
}
