/*
 * Builds the relative URL for the project list, a command that takes no parameters.
 */
package org.obtevex.api2gis.data.lists;

import org.obtevex.api2gis.InputStreamProvider;
import org.obtevex.api2gis.data.Request;

/**
 * REQUEST
 * This command returns a list of projects.
 *
 */
public class ProjectsRequest extends Request {
    /**
     * Uses no stream provider, passing null.
     */
    public ProjectsRequest() {
        this(null);
    }

    public ProjectsRequest(InputStreamProvider inputStreamProvider) {
        super(inputStreamProvider);
    }

    @Override
    public String getURL() {
        return "/project/list?";
    }
}
