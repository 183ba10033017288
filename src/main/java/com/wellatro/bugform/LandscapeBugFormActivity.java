/*
 * Adds nothing to BugFormActivity; every behaviour is inherited unchanged.
 */
package com.wellatro.bugform;

public class LandscapeBugFormActivity extends BugFormActivity {	
}
