package com.wellatro.bugform;

import android.content.Context;

class Utils {
	/**
	 * Make sure that the context param is BugFormActivity.
	 */
	static void assertIfNotBugForm(Context context) {
		// Callers rely on this throwing before casting the context to BugFormActivity.
		if (!(context instanceof BugFormActivity))
			throw new IllegalArgumentException("The context param must be "
					+ BugFormActivity.class.getSimpleName());
	}
}
