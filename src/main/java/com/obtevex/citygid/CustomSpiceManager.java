package com.obtevex.citygid;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

/**
 * SpiceManager of the app's screens; bound to the given service while started.
 */
public class CustomSpiceManager extends SpiceManager {

	public CustomSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
		super(spiceServiceClass);
	}

}
