package org.obtevex.api2gis.data.lists;

import org.obtevex.api2gis.InputStreamProvider;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.Request;

/**
 * REQUEST
 * The request returns a list of cities into which the project is broken.
 *
 */
@Deprecated
public class CityListRequest extends Request {
    protected Project project = null;

    public CityListRequest(Project project, InputStreamProvider inputStreamProvider) {
        super(inputStreamProvider);
        this.project = project;
    }

    public CityListRequest(Project project) {
        // A null provider is passed on to Request unchanged.
        this(project, null);
    }

    @Override
    public String getURL() {
        // Throws NullPointerException if built with a null project.
        return "/city/list?project_id=" + encode(String.valueOf(project.getId()));
    }
}
