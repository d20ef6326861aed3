/*
 * Fetches the list of projects from API2GIS; the request takes no parameters.
 */
package com.obtevex.citygid.request;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.lists.ProjectsRequest;
import org.obtevex.api2gis.data.lists.ProjectsResponse;

public class SpiceProjectsRequest extends CustomSpiceRequest<ProjectsResponse> {

    /**
     * One request object is shared by all instances, and nothing here sets a field on it.
     */
    private static final ProjectsRequest request = new ProjectsRequest();

    public SpiceProjectsRequest(){
        super(ProjectsResponse.class);
    }

    @Override
    public ProjectsResponse loadDataFromNetwork() throws Exception {
        return API2GIS.loadProjects(request);
    }

}
