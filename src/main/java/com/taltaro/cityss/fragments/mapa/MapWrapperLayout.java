/*
 * Layout wrapping a Google map that forwards touches to a custom info-window view drawn over the
 * shown marker. setMapAndOffset and setMarkerAndView must both be called before forwarding
 * happens; until then every touch goes to the normal children.
 */
package com.taltaro.cityss.fragments.mapa;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap map;
	private int yOffset;
	private Marker marker;
	private View infoWindow;

	public void setMapAndOffset(GoogleMap map, int yOffset) {
		this.map = map;
		this.yOffset = yOffset;
	}

	public void setMarkerAndView(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent eventIn) {
		boolean consumed = false;

		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			MotionEvent event = MotionEvent.obtain(eventIn);
			// Example: marker at (500, 800), window 200 by 100, yOffset 40; a touch at (450, 700)
			// becomes (50, 40) inside the window, since x gets -500 + 100 and y gets -800 + 100 +
			// 40.
			float linearOffset = infoWindow.getWidth() != 0 ? infoWindow.getWidth() / 2f : 0f;
			float offsetX = - point.x + linearOffset;
			float offsetY = - point.y + infoWindow.getHeight() + this.yOffset;
			event.offsetLocation(offsetX, offsetY);

			// The shifted copy is recycled after use; if the window consumes the touch, the map
			// never sees it.
			consumed = this.infoWindow.dispatchTouchEvent(event);
			event.recycle();
		}

		return consumed || super.dispatchTouchEvent(eventIn);
	}
}
