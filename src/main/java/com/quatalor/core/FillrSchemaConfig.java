/*
 * Enumerates the schema versions, each pairing a major version number with an endpoint path, a
 * description, a file name and a full version string, while the static schema field selects the
 * one in use. getEndPoint turns the major version and endpoint path into a download URL, picking
 * the host by version, and logs it before returning.
 */
package com.quatalor.core;

import android.util.Log;

public enum FillrSchemaConfig {
	SCHEMA_V1(1, "/fillr-schema", "version 1 of the schema", "fillr-schema.xsd", "1.0"),
	SCHEMA_V2(2, "/fillr-schema", "version 2 of the schema", "fillr-schema.xsd", "2.0"),
	SCHEMA_V3(3, "/fillr-schema", "version 3 of the schema", "fillr-schema.xsd", "3.0"),
	SCHEMA_V4(4, "/fillr-schema", "version 4 of the schema", "fillr-schema.xsd", "4.69"),
	SCHEMA_V5(5, "/fillr-schema", "version 5 of the schema (usernames)", "fillr-schema.xsd", "5.0")
	;
	public static final int TIME_OUT = 10000;
	// Change schema version to use here
	public static final FillrSchemaConfig schema = SCHEMA_V5;
	private static final String BASE_URL = "http://cdn-host.example";
	private static final String BASE_URL2 = "https://schema-host.example";
	private static final String POST_FIX = ".xsd.gz";
	private static final String TAG = FillrSchemaConfig.class.getSimpleName();

	private int majorVersion;
	private String fullVersion;
	private String mEndpoint;
	private String mDescription;
	private String mFileName;

	private FillrSchemaConfig(int majorVersion, String endPoint, String description, String fileName, String version) {
		this.majorVersion = majorVersion;
		mEndpoint = endPoint;
		mDescription = description;
		mFileName = fileName;
		fullVersion = version;
	}

	public String getEndPoint() {
		// A null suffix makes the URL end directly in the endpoint path plus the .xsd.gz postfix.
		return getEndPoint(null);
	}

	public String getEndPoint(String suffix) {
        // Schema versions from 2 on are served from the HTTPS host
        String baseUrl = (majorVersion >= 2) ? BASE_URL2 : BASE_URL;
		String endPoint = baseUrl + "/v" + majorVersion + mEndpoint
				+ (suffix != null ? "-" + suffix : "")
				+ POST_FIX;
		Log.d(TAG, "getEndPoint: " + endPoint);
		return endPoint;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getVersion() {
		return fullVersion;
	}
}
