/*
 * Adds nothing to BugFormInputActivity; every behaviour is inherited unchanged.
 */
package com.wellatro.bugform;

public class LandscapeBugFormInputActivity extends BugFormInputActivity {	
}
