/*
 * Wraps a map marker's options with a name and a point category, and keeps three static lists of
 * such points shared across screens. loadPoints fills the promotions, the points of interest and
 * the stops from MarkerData, in that order, and stamps each element with its category. Both
 * constructors build a visible marker at the given position through initOptions, then optionally
 * set an icon.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;

import com.taltaro.cityss.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;

import flag.FlagBitmapCache;

public class MapPoint {
    public MarkerOptions options;
    public PointType type;
    /**
     * The three lists are null until loadPoints runs; the sales points map checks stops for null
     * before loading.
     */
    public static ArrayList promotions;
    public static ArrayList stops;
    public static ArrayList pointsOfInterest;
    public String name;


    public enum PointType {
        Parada,
        Promocion,
        PuntoInteres,
    }


    /**
     * A resId of -1 skips the icon, leaving the Maps default marker.
     */
    MapPoint(String name, String title, String snippet, double lng, double lat, int resId) {
        initOptions(name, title, snippet, lng, lat);
        if (resId != -1) {
            options.icon(BitmapDescriptorFactory.fromResource(resId));
        }
    }


    public static void loadPoints(Context context) {
        MapPoint.promotions = MarkerData.loadPromotions(context);
        for (Iterator iter = MapPoint.promotions.iterator(); iter.hasNext(); ) {
            MapPoint mapPoint = (MapPoint) iter.next();
            mapPoint.type = MapPoint.PointType.Promocion;
        }

        MapPoint.pointsOfInterest = MarkerData.loadPointsOfInterest(context);
        for (Iterator iter = MapPoint.pointsOfInterest.iterator(); iter.hasNext(); ) {
            MapPoint mapPoint = (MapPoint) iter.next();
            mapPoint.type = MapPoint.PointType.PuntoInteres;
        }

        MapPoint.stops = MarkerData.loadStops(context);
        for (Iterator iter = MapPoint.stops.iterator(); iter.hasNext(); ) {
            MapPoint stop = (MapPoint) iter.next();
            stop.type = MapPoint.PointType.Parada;
        }
    }


    /**
     * Callers pass longitude before latitude, while LatLng takes latitude first, so the order is
     * swapped here.
     */
    private void initOptions(String name, String title, String snippet, double lng, double lat) {
        this.name = name;
        this.options = new MarkerOptions()
                .visible(true)
                .position(new LatLng(lat, lng))
                .title(title)
                .snippet(snippet);
    }


    /**
     * Only stops have their bitmap scaled to the marker width and height dimensions; a null bitmap
     * leaves the default marker.
     */
    MapPoint(String name, String title, String snippet, double lng, double lat, Bitmap bitmap, MapPoint.PointType pointType, Context context) {
        initOptions(name, title, snippet, lng, lat);
        if (bitmap != null) {
            if (pointType == MapPoint.PointType.Parada) {
                bitmap = FlagBitmapCache.getInstance().scaleBitmap(bitmap,
                        (int) context.getResources().getDimension(R.dimen.looks_like_marker_width),
                        (int) context.getResources().getDimension(R.dimen.looks_like_marker_height));
            }
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
    }
}
