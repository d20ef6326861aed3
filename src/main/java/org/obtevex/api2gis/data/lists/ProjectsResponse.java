/*
 * Parses a project-list reply. Common status fields come first from the base class; if the code is
 * success, it reads total and parses each element of result with Project.parse.
 */
package org.obtevex.api2gis.data.lists;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.APIException;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RESPONSE
 * Attribute: total - the total number of projects is listed.
 *
 */
public class ProjectsResponse extends Response {
    protected int total = 0;
    protected List<Project> projects = null;

    @Override
    protected void internalParse(JSONObject json) throws APIException {
        super.internalParse(json);
        try {
            // Created before checking for an error, so an error reply leaves an empty list rather
            // than null.
            projects = new ArrayList<Project>();
            if (!isError()) {
                // Taken from the JSON as given, not counted from the parsed projects.
                total = json.getInt("total");
                JSONArray results = json.getJSONArray("result");
                int size = results.length();
                for (int i = 0; i < size; i++) {
                    JSONObject result = results.getJSONObject(i);
                    // An APIException from a bad entry is not caught here, so it aborts the whole
                    // list instead of skipping that project.
                    Project project = Project.parse(result);
                    projects.add(project);
                }
            }
        } catch (JSONException e) {
            // Only JSON access errors are wrapped at this level, such as a missing total or a
            // non-object entry.
            throw new APIException("Error extracting ProjectsResponse from JSON", e);
        }
    }

    public int getTotal() {
        return total;
    }

    public List<Project> getProjects() {
        return projects;
    }

    @Override
    public boolean isEmpty() {
        // True both before parsing and after an error reply, because error replies leave the list
        // empty.
        return projects == null || projects.size() == 0;
    }

    public static ProjectsResponse parse(JSONObject json) throws APIException {
        ProjectsResponse result = new ProjectsResponse();
        result.internalParse(json);
        return result;
    }
}
