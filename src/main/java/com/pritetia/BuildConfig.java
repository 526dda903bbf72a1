package com.pritetia;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
