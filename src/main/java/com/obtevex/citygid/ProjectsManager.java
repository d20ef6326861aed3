/*
 * Keeps the list of projects in memory and in the default shared preferences, and answers lookups
 * over it by name, settlement or map position. The first call to getProjects reads the stored
 * JSON. If nothing is stored, it falls back to the bundled asset file. An updater made by
 * getProjectsUpdater fetches a fresh list over the network at most once a week and replaces both
 * the stored copy and the cached list through save. Geometries are written to and read from JSON
 * as WKT strings.
 */
package com.obtevex.citygid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtevex.citygid.request.SpiceProjectsRequest;
import com.obtevex.citygid.service.CustomSpiceService;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.lists.ProjectsRequest;
import org.obtevex.api2gis.data.lists.ProjectsResponse;
import org.slf4j.Logger;

public class ProjectsManager {

	private static Logger logger = App.getLogger(ProjectsManager.class);

	private static final String KEY_LAST_UPDATE_TIME = "com.obtevex.citygid.KEY_LAST_UPDATE_TIME";
	private static final String KEY_PROJECTS = "com.obtevex.citygid.KEY_PROJECTS";
	private static final String ASSET_PROJECTS_FILE_NAME = "projects.json";
	/**
	 * 604,800,000 ms, which is seven days; a network update is only requested once this much time
	 * has passed since the last successful one.
	 */
	private static final long UPDATE_TIME_DELAY = 1000l * 60l * 60l * 24l * 7l;

	private static final Type PROJECT_LIST_TYPE;

	private static final Gson GSON;

	static {
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds a List
		// of Project rather than a list of maps.
		PROJECT_LIST_TYPE = new TypeToken<List<Project>>() {
		}.getType();

		GsonBuilder gsonBuilder = new GsonBuilder();
		// Project geometry is stored as a WKT string, because JTS geometries cannot be mapped
		// field by field.
		gsonBuilder.registerTypeAdapter(Geometry.class,
				new GeometryDeSerializer());
		GSON = gsonBuilder.create();
	}

	private final Context context;
	private final SharedPreferences sharedPreferences;

	/**
	 * Null until the first getProjects call, and replaced by save after each successful update.
	 */
	private List<Project> cachedList = null;

	private static ProjectsManager instance = null;

	private ProjectsManager(Context context) {
		// we will use application context to prevent keeping reference of
		// activity
		this.context = context.getApplicationContext();
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
	}

	public static synchronized ProjectsManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProjectsManager(context);
		}
		return instance;
	}

	/**
	 * The first call does the loading, and later calls return the same list. With no stored JSON,
	 * the asset list is saved without a timestamp, so the next start of the updater still sees
	 * that an update is due.
	 */
	public List<Project> getProjects() {
		if (cachedList == null) {
			List<Project> projects = load();
			if (projects == null) {
				projects = loadFromAsset();
				save(projects, false);
			}
			cachedList = projects;
		}
		return cachedList;
	}

	/**
	 * Project names are added as they come, while settlements are only added when not already
	 * present. The result is sorted in case-sensitive String order, so "Omsk" comes before "omsk".
	 */
	public List<String> getCities() {
		List<String> cities = new ArrayList<String>();
		for (Project project : getProjects()) {
			cities.add(project.getName());
			for (String settlement : project.getSettlements()) {
				if (!cities.contains(settlement)) {
					cities.add(settlement);
				}
			}
		}
		Collections.sort(cities);
		return cities;
	}

	public Project getProject(String projectName) {
		for (Project project : getProjects()) {
			// Matches case-insensitively and returns the first match in list order, or null.
			if (project.getName().equalsIgnoreCase(projectName)) {
				return project;
			}
		}
		return null;
	}

	public Project findProjectBySettlement(String settlementName) {
		for (Project project : getProjects()) {
			for (String name : project.getSettlements()) {
				if (name.equalsIgnoreCase(settlementName)) {
					return project;
				}
			}
		}
		return null;
	}

	/**
	 * Within each project the name is checked before the settlements, and the first project that
	 * matches either one wins.
	 */
	public Project findProjectByName(String name) {
		for (Project project : getProjects()) {
			if(project.getName().equalsIgnoreCase(name)) {
				return project;
			}
			for (String settlement : project.getSettlements()) {
				if (settlement.equalsIgnoreCase(name)) {
					return project;
				}
			}
		}
		return null;
	}

	public Project findProjectByLatLon(LatLng location) {
		GeometryFactory gf = new GeometryFactory();
		// JTS takes x then y, so longitude goes first, in the same order as the WKT coordinates.
		Point p = gf.createPoint(new Coordinate(location.longitude,
				location.latitude));

		for (Project project : getProjects()) {
			Geometry geometry = project.getGeometry();
			// JTS contains does not count a point that lies exactly on the boundary.
			if (geometry.contains(p)) {
				return project;
			}
		}

		return null;
	}

	private boolean itsTimeToUpdate() {
		// The default of 1 means a list that has never been updated is always treated as stale.
		long lastUpdateTime = sharedPreferences.getLong(KEY_LAST_UPDATE_TIME,
				1l);
		long currentTime = System.currentTimeMillis();
		return currentTime - lastUpdateTime > UPDATE_TIME_DELAY;
	}

	private List<Project> load() {
		String data = sharedPreferences.getString(KEY_PROJECTS, null);

		// Gson returns null for a null string, which is how getProjects knows that nothing is
		// stored.
		return GSON.fromJson(data, PROJECT_LIST_TYPE);
	}

	private synchronized void save(List<Project> projects,
			boolean setLastUpdateTime) {
		SharedPreferences.Editor editor = sharedPreferences.edit();

		String data = GSON.toJson(projects);
		editor.putString(KEY_PROJECTS, data);
		if (setLastUpdateTime) {
			editor.putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis());
		}

		// The cache is updated at once, while apply writes to disk in the background.
		cachedList = projects;

		editor.apply();
	}

	private List<Project> loadFromAsset() {
		try {
			FileInputStreamProvider provider = new FileInputStreamProvider(
					context, ASSET_PROJECTS_FILE_NAME);
			ProjectsRequest request = new ProjectsRequest(provider);

			ProjectsResponse response = API2GIS.loadProjects(request);

			return response.getProjects();
		} catch (Exception e) {
			logger.error("Error loading projects from asset", e);
		}

		return new ArrayList<Project>();
	}

	public interface ProjectsUpdater {
		void start(Context context);

		void shouldStop();
	}

	/**
	 * Each call creates its own SpiceManager. start must be called before a request can run, and
	 * shouldStop ends that manager.
	 */
	public ProjectsUpdater getProjectsUpdater() {
		return new ProjectsUpdater() {
			private final SpiceManager spiceManager = new CustomSpiceManager(
					CustomSpiceService.class);

			@Override
			public void start(Context context) {
				spiceManager.start(context);
				if (itsTimeToUpdate()) {
					requestUpdate();
				}
			}

			@Override
			public void shouldStop() {
				spiceManager.shouldStop();
			}

			private void requestUpdate() {
				// A request that is still running or queued is cancelled, so at most one update
				// from this updater is in flight.
				if (spiceManager.getPendingRequestCount() > 0
						|| spiceManager.getRequestToLaunchCount() > 0) {
					spiceManager.cancelAllRequests();
				}
				spiceManager.execute(new SpiceProjectsRequest(),
						new RequestListener<ProjectsResponse>() {
							@Override
							public void onRequestFailure(SpiceException spiceException) {
								logger.error("Error loading projects using API",
										spiceException);
							}

							@Override
							public void onRequestSuccess(
									ProjectsResponse response) {
								if (!response.isError()) {
									// Saving with a timestamp delays the next update by a week.
									// After a failure, or an error response, the timestamp stays
									// as it was, so the next start tries again.
									save(response.getProjects(), true);
								} else {
									logger.error("Unknown error loading projects using API");
								}
							}
						});
			}
		};
	}

    private static class GeometryDeSerializer implements JsonSerializer<Geometry>, JsonDeserializer<Geometry> {

        @Override
        public Geometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            WKTReader wktReader = new WKTReader();
            Geometry geometry = null;

            // A string that cannot be parsed is logged and gives a null geometry.
            String data = json.getAsString();
            try {
                geometry = wktReader.read(data);
            } catch (ParseException e) {
                logger.error("Error parsing geometry from string: " + data, e);
            }
            return geometry;
        }

        @Override
        public JsonElement serialize(Geometry geometry, Type typeOfSrc, JsonSerializationContext context) {
            WKTWriter wktWriter = new WKTWriter();
            String data = wktWriter.write(geometry);

            return new JsonPrimitive(data);
        }
    }
}
