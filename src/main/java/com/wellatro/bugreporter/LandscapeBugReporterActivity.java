package com.wellatro.bugreporter;

/**
 * Everything we do is basically common
 */
public class LandscapeBugReporterActivity extends BugReporterActivity {
	
}
