/*
 * Shows one place on a map, read from the Lat, Lon, Title and Description extras of the starting
 * intent. The place gets a red pin and the user's position, read from Main's static varLat and
 * varLon, gets a green pin. The camera then zooms to the place. onCreate reads the extras, init
 * fetches the map from the layout's fragment once, and markers are drawn only if that map is
 * available.
 */
package com.solritra.whatz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends FragmentActivity {
	
	GoogleMap googleMap;
	LatLng position;
	LatLng current;
	String title;
	String description;
	Intent intent;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.mapview);
		
		intent = new Intent(getIntent());
		// Double.valueOf parses the text extras, so a missing extra throws NullPointerException
		// and non-numeric text throws NumberFormatException.
		position = new LatLng(Double.valueOf(intent.getStringExtra("Lat")),Double.valueOf(intent.getStringExtra("Lon")));
		current = new LatLng(Main.varLat, Main.varLon);
		title = intent.getStringExtra("Title");
		description = intent.getStringExtra("Description");
		
		init();
	}
	
	void init() {
		// Only the first call fetches the map; later calls see it set and add nothing.
		if(googleMap == null){
			googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if(googleMap!=null){
				addMarker();
			}
		}
		return;
	}
	
	void addMarker(){
		
		Marker here = googleMap.addMarker(new MarkerOptions()
			.position(position)
			.title(title)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_red_pin))
			.snippet(description));
		// Opens the place's info window without a tap. The map shows one info window at a time, so
		// the green pin added after it shows none.
		here.showInfoWindow();
		
		googleMap.addMarker(new MarkerOptions()
			.position(current)
			.title(getString(R.string.current_location))
			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		
	
		setAnimate();
		
	}
	
	void setAnimate(){
		// Zoom 15 centred on the place, not on the user.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
	}
}
