/*
 * Shows a map centred on the position read from GPSTracker, and lets a tap on the map or on a
 * marker pick a place. onCreateView finds the child SupportMapFragment and asks for the map
 * asynchronously. onMapReady then stores the map, places the marker, moves the camera and installs
 * both click listeners. A pick is reverse-geocoded by getAddressFromLatLon, which ends the host
 * activity with the coordinates and address as its result. The lifecycle overrides all dereference
 * mapView with !!, so they rely on onCreateView having assigned it first.
 */
package com.solnoria.pauddapayappy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.util.Locale

class MapViewFragment : Fragment(), OnMapReadyCallback {
    private var mapView: SupportMapFragment? = null
    private var gmap: GoogleMap? = null

    private val PLACE_TWO = 1005
    lateinit var self: MapViewFragment

    private val latLngs = ArrayList<LatLng>()
    private val latLngList = ArrayList<LatLng>()


    companion object {
        fun newInstance(): MapViewFragment {
            return MapViewFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootview = inflater.inflate(R.layout.fragment_map_view, container, false)
        self = this
        initilaizemap()
        return rootview
    }

    private fun initilaizemap() {
        // The layout must hold a SupportMapFragment with id map; if the lookup returns null or
        // another fragment type, the cast throws here.
        mapView = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map is not usable yet; it arrives later through onMapReady on this fragment.
        mapView!!.getMapAsync(this)
    }


    override fun onStart() {
        super.onStart()
        mapView!!.onStart()
    }

    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView!!.onStop()
    }

    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView!!.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gmap = googleMap

        val gps = GPSTracker(activity)
        val latLng = LatLng(gps.latitude, gps.longitude)
        gmap!!.addMarker(MarkerOptions().position(latLng).title("Current Location"))
        val zoomlevel: Float = 15.0f
        val cameraupdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomlevel)
        // moveCamera jumps straight to the position without animation, at zoom level 15.
        gmap!!.moveCamera(cameraupdate)
        gmap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                try {
                        // context!! and activity!! throw if the fragment has been detached; the
                        // catch below turns that into a printed stack trace instead of a crash.
                        getAddressFromLatLon(context!!, marker.position, activity!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returning false keeps the map's default marker behaviour, so the info window
                // still opens and the camera still centres on the marker.
                return false
            }

        })


        gmap!!.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(point: LatLng) {
                try {
                    // Same path as a marker tap, but any exception is dropped without being
                    // logged.
                    getAddressFromLatLon(context!!, point, activity!!)
                } catch (e: Exception) {
                }
            }
        })
    }



}

// Reverse-geocodes the point and hands it back to the calling activity as result 204.
private fun getAddressFromLatLon(
    context: Context,
    point: LatLng,
    act: Activity
) {
    val geocoder =
        Geocoder(context, Locale.getDefault())
    try {
        // At most one result is requested; an empty list makes addresses[0] throw, so the catch
        // below runs and the activity stays open with no result set.
        var addresses: List<Address> =
            geocoder.getFromLocation(point.latitude, point.longitude, 1)

        var address = addresses[0].getAddressLine(0)
        var city = addresses[0].locality
        var state = addresses[0].adminArea
        var country = addresses[0].countryName
        var postalCode = addresses[0].postalCode
        var knownName = addresses[0].featureName



        // Fields are joined with single spaces in this order; a field the geocoder left null is
        // rendered as the text null by the string template.
        var fullAddress:String="$address $city $state $country $postalCode $knownName"

        val latitude=point.latitude
        val longitude=point.longitude

        val i = Intent()
        i.putExtra("latitude", latitude)
        i.putExtra("longitude", longitude)
        i.putExtra("address", fullAddress)
        i.putExtra("city", city)
        // Only latitude, longitude, address and city are returned; the caller reads the first two
        // as doubles.
        act.setResult(204, i)
        // Finishing delivers the result to the activity that started this one.
        act.finish()
    } catch (e: Exception) {
        e.printStackTrace()
    }

}
