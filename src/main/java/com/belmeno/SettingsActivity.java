/*
 * Declares an empty SettingsActivity class with no members or behaviour.
 */
package com.belmeno;

public class SettingsActivity {

}
