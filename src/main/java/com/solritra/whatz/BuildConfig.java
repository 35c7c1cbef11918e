package com.solritra.whatz;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
