/*
 * Static entry point that turns request objects into calls to the 2GIS catalog API and parses the
 * JSON replies into response objects. Configuration lives in shared static fields, so setKey,
 * setStatisticsProvider and setInputStreamProvider must be called before the first request; a
 * missing statistics provider fails with IllegalStateException. Each synchronous method goes
 * through sendRequest, which builds the URL, opens it through an InputStreamProvider, reads the
 * reply with readInputStream and parses it as JSON. It then hands the object to the matching
 * response parser. The asynchronous overloads run those same synchronous methods on a new thread
 * and report the outcome to a ResponseListener.
 */
package org.obtevex.api2gis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.obtevex.api2gis.data.City;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.Request;
import org.obtevex.api2gis.data.Response;
import org.obtevex.api2gis.data.lists.CityListRequest;
import org.obtevex.api2gis.data.lists.CityListResponse;
import org.obtevex.api2gis.data.lists.ProjectsRequest;
import org.obtevex.api2gis.data.lists.ProjectsResponse;
import org.obtevex.api2gis.data.profile.CompanyProfileRequest;
import org.obtevex.api2gis.data.profile.CompanyProfileResponse;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchRequest;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchResponse;
import org.obtevex.api2gis.data.search.CompanySearchRequest;
import org.obtevex.api2gis.data.search.CompanySearchResponse;
import org.obtevex.api2gis.data.search.GeoSearchRequest;
import org.obtevex.api2gis.data.search.GeoSearchResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class API2GIS {
	
	/**
	 * Also used as the logger name by the data classes, so all of the library's log lines fall
	 * under one category.
	 */
	public static final String LOG_TAG = "champ: API2GIS:";
	
	public static final String API_VERSION = "1.3";
	public static final String API_ROOT = "http://catalog.api.2gis.ru";
	
	public static final int DEFAULT_PAGE_SIZE = 20;
	
	private static final Logger logger = LoggerFactory.getLogger(LOG_TAG);
		
	/**
	 * These are shared by every request from every thread, and each setter changes the value for
	 * all later calls.
	 */
	protected static String key = null;
	/**
	 * Default stream factory, used when a request carries none of its own; the two register
	 * methods always use this one.
	 */
	protected static InputStreamProvider inputStreamProvider = null;
	protected static StatisticsProvider statisticsProvider = null;
	protected static int pageSize = DEFAULT_PAGE_SIZE;
	protected static int maxTotal = 100;
	
	/**
	 * Should be called before any request to API to set developer key.
	 * @param key Key
	 */
	public static void setKey(String key){
		API2GIS.key = key;
	}
	
	/**
	 * Should be called before any request to API to set factory of streams.
	 * @param provider Stream factory.
	 */
	public static void setInputStreamProvider(InputStreamProvider provider){
		API2GIS.inputStreamProvider = provider;
	}
	
	/**
	 * Should be called before any request to API to set statistics.
	 * @param statisticsProvider Statistics.
	 */
	public static void setStatisticsProvider(StatisticsProvider statisticsProvider){
		API2GIS.statisticsProvider = statisticsProvider;
	}

	public static int getPageSize() {
		return pageSize;
	}

	public static void setPageSize(int pageSize) {
		API2GIS.pageSize = pageSize;
	}

	public static int getMaxTotal() {
		return maxTotal;
	}

	public static void setMaxTotal(int maxTotal) {
		API2GIS.maxTotal = maxTotal;
	}


	public static CompanySearchResponse searchCompany(CompanySearchRequest request) throws IOException, APIException{
		JSONObject json = sendRequest(request);
		return CompanySearchResponse.parse(json, request);
	}
	
	/**
	 * Returns at once; the result or the error message arrives later on a separate thread, as
	 * sendAsync shows.
	 */
	public static void searchCompany(final CompanySearchRequest request, ResponseListener listener){
		sendAsync(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
				return searchCompany(request);
			}
		}, listener);
	}
	
	public static GeoSearchResponse searchGeo(GeoSearchRequest request) throws IOException, APIException{
		JSONObject json = sendRequest(request);
		return GeoSearchResponse.parse(json);
	}
	
	public static void searchGeo(final GeoSearchRequest request, ResponseListener listener){
		sendAsync(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
				return searchGeo(request);
			}
		}, listener);
	}
	
	public static CompanyInGroupSearchResponse searchCompanyInGroup(CompanyInGroupSearchRequest request) throws IOException, APIException{
		JSONObject json = sendRequest(request);
		return CompanyInGroupSearchResponse.parse(json, request);
	}
	
	public static void searchCompanyInGroup(final CompanyInGroupSearchRequest request, ResponseListener listener){
		sendAsync(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
				return searchCompanyInGroup(request);
			}
		}, listener);
	}
	
	public static CompanyProfileResponse loadCompanyProfile(CompanyProfileRequest request) throws IOException, APIException{
		JSONObject json = sendRequest(request);
		return CompanyProfileResponse.parse(json);
	}
	
	public static ProjectsResponse loadProjects(ProjectsRequest request) throws IOException, APIException{
		JSONObject json = sendRequest(request);
		return ProjectsResponse.parse(json);
	}
	
	public static List<Project> getProjectList() throws IOException, APIException {
		JSONObject json = sendRequest(new ProjectsRequest());
		return ProjectsResponse.parse(json).getProjects();
	}
	
	/**
	 * Makes one projects request, then one city-list request per project in project order, and
	 * joins the cities into one list; three projects mean four round trips. Each city request
	 * reuses the given request's stream provider, and any failure aborts the whole list.
	 */
	public static List<City> getFullCityList(ProjectsRequest request) throws IOException, APIException {
		List<City> result = new ArrayList<City>();
		JSONObject json = sendRequest(request);
		List<Project> projects = ProjectsResponse.parse(json).getProjects();
		for(Project project : projects){
			List<City> subList =  getCityList(new CityListRequest(project, request.getInputStreamProvider()));
			result.addAll(subList);
		}
		return result;
	}
	
	@Deprecated // Should be used getProjectList() instead
	public static List<City> getCityList(CityListRequest request) throws IOException, APIException {
		JSONObject json = sendRequest(request);
		CityListResponse response = CityListResponse.parse(json);
		return response.getCities();
	}
	
	public static boolean registerProfileView(String url) throws IOException, APIException {
		// The URL is fetched as given, with no system parameters added, and success means the body
		// is exactly the text 1.
		InputStream is = inputStreamProvider.open(url);
		String result = readInputStream(is);
		return "1".equals(result);
	}
	
	public static boolean registerAdView(String hash) throws IOException, APIException {
		// The hash goes into the query string as given; as with registerProfileView, only a body
		// of exactly 1 counts as success.
		InputStream is = inputStreamProvider.open("http://stat.api.2gis.ru/?v="+API_VERSION+"&hash="+hash);
		String result = readInputStream(is);
		return "1".equals(result);
	}
	
	/**
	 * Runs the call on a thread of its own and hands its response, or its failure's message, to
	 * the listener on that thread.
	 */
	private static void sendAsync(final Callable<Response> call, final ResponseListener listener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// If responseReceived itself throws, the listener's error method is called as
					// well; error gets only the exception's message, which may be null.
					listener.responseReceived(call.call());
				}catch(Exception e){
					listener.error(e.getMessage());
				}
			}
		}).start();
	}
	
	/**
	 * Builds the query parameters added to every API request: API version, JSON output, developer
	 * key, and the user and session ids from the statistics provider.
	 */
	private static String getSystemURLParams(){
		if(API2GIS.statisticsProvider == null)
			throw new IllegalStateException("StatisticsProvider must be configured using setStatisticsProvider() method");
		return "version="+API_VERSION+"&output=json"
			+"&key="+API2GIS.key
			+"&stat[user]="+API2GIS.statisticsProvider.getUserId()
			+"&stat[sid]="+API2GIS.statisticsProvider.getUserSessionId();
	}
	
	private static JSONObject sendRequest(Request request) throws IOException, APIException{
		// System params are joined with "&", so this is a valid query only if request.getURL()
		// already ends in a query string; for example "/search?what=cafe" gains
		// "&version=1.3&output=json&key=" and the rest.
		String url = API_ROOT + request.getURL() + "&" + getSystemURLParams();
		// System params carry the developer key, so they are left out of the log
		logger.info("Sending request using URL "+API_ROOT + request.getURL());
		
		InputStreamProvider inputStreamProvider;
		// A provider set on the request takes precedence over the static one; if neither is set,
		// open fails with NullPointerException.
		if(request.getInputStreamProvider() != null)
			inputStreamProvider = request.getInputStreamProvider();
		else
			inputStreamProvider = API2GIS.inputStreamProvider;
		
		InputStream is = inputStreamProvider.open(url);
		String result = readInputStream(is);
		logger.info("Sending request OK");
		
		try{
			// A body that is not a JSON object, such as an HTML error page, is logged in full and
			// rethrown as APIException; I/O errors from open and read propagate unchanged.
			return new JSONObject(result);
		}catch(JSONException e){
			logger.error("Error parsing response from string: "+result);
			throw new APIException("Error parsing response to JSON", e);
		}
	}
	
	/**
	 * Reads until end of stream and always closes the stream, even on failure. Bytes are decoded
	 * as UTF-8, the charset of the API's replies.
	 */
	public static String readInputStream(InputStream is) throws IOException {
		byte[] buffer = new byte[4096];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
	        int read;
	        // The loop ends when read returns -1 at end of stream; because the buffer is never
	        // empty, read does not return 0 here.
	        while((read = is.read(buffer)) > 0) {
	            bos.write(buffer, 0, read);
	        }
        } finally {
        	is.close();
        	bos.close();
        }
        return new String(bos.toByteArray(), "UTF-8");
	}
	
}
