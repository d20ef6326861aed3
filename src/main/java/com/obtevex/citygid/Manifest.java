/*
 * Holds the name of the app's own C2D_MESSAGE permission as a constant.
 */
package com.obtevex.citygid;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.obtevex.citygid.permission.C2D_MESSAGE";

	}
	
}
