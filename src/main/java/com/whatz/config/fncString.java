/*
 * Great-circle distance in km by the haversine formula on a 6371 km sphere; e.g. (37.5665,
 * 126.9780) to (37.4979, 127.0276) comes to about 8.8 km.
 */
package com.whatz.config;

public class fncString {

	// 두 좌표 사이의 거리 (km, 하버사인 공식)
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
