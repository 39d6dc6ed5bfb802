/*
 * Gives a view a pressed background while touched. ACTION_DOWN swaps in the pressed drawable, and
 * ACTION_UP schedules a release 150 ms later on the main thread. That release restores the normal
 * background, shows the marker's info window again and calls onHoldTimeout. A touch outside the
 * view or a cancel releases at once without the callback.
 */
package map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

abstract class PressHighlightListener implements View.OnTouchListener
{
	private Marker marker;
	private final View vista;
	private final Drawable fondoUp, fondoDown;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean pulsado = false;
	private final Runnable releaseTask = new Runnable(){
		@Override
		public void run()
		{
			if(release()){
				onHoldTimeout(vista,marker);
			}
		}
	};
	
	PressHighlightListener(View v, Drawable up, Drawable down)
	{
		vista = v;
		fondoUp = up;
		fondoDown = down;
	}
	
	private boolean release()
	{
		if(pulsado){
			pulsado = false;
			handler.removeCallbacks(releaseTask);
			vista.setBackground(fondoUp);
			if(marker != null){
				marker.showInfoWindow();
			}
			return true;
		}else return false;
	}
	
	private void press()
	{
		if(!pulsado){
			pulsado = true;
			handler.removeCallbacks(releaseTask);
			vista.setBackground(fondoDown);
			if(marker != null){
				marker.showInfoWindow();
			}
		}
	}
	
	void setMarker(Marker m)
	{
		marker = m;
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(0 <= event.getX() && event.getX() <= vista.getWidth() 
			&& 0 <= event.getY() && event.getY() <= vista.getHeight()){
			switch(event.getActionMasked()){
				case MotionEvent.ACTION_DOWN:
					press();
					break;
				case MotionEvent.ACTION_UP:
					// onHoldTimeout fires only if nothing released the view during the delay.
					handler.postDelayed(releaseTask, 150);
					break;
				case MotionEvent.ACTION_CANCEL:
					release();
				default:
					break;
			}
		}else release();
		// Returning false leaves the event unconsumed.
		return false;
	}
	
	protected abstract void onHoldTimeout(View v, Marker m);
}
