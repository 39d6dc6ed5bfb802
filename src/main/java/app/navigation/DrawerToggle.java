/*
 * Puts an arrow button at the end of a toolbar that opens or closes the start-side drawer of a
 * DrawerLayout, and animates the arrow as the drawer moves. A click on the button calls
 * toggleDrawer, while the DrawerListener callbacks feed the drawer's slide position into
 * updateArrowState. The arrow therefore follows the drawer only once this object receives those
 * callbacks.
 */
package app.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

public class DrawerToggle implements androidx.drawerlayout.widget.DrawerLayout.DrawerListener
{
    private final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

    private final DrawerArrowDrawable arrowDrawable;

    public DrawerToggle(Activity activity, androidx.drawerlayout.widget.DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes)
    {
        this.drawerLayout = drawerLayout;

        arrowDrawable = new DrawerArrowDrawable(toolbar.getContext());
        // ARROW_DIRECTION_END points the drawn arrow toward the end side, matching the button's
        // END gravity in the toolbar.
        arrowDrawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_END);

        @SuppressLint("RestrictedApi") AppCompatImageButton toggleButton = new AppCompatImageButton(
            toolbar.getContext(), null, androidx.appcompat.R.attr.toolbarNavigationButtonStyle);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Gravity.END);
        toolbar.addView(toggleButton, params);
        toggleButton.setImageDrawable(arrowDrawable);
        toggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleDrawer();
            }
        });
    }

    /**
     * Progress follows the slide offset, but mirroring changes only at exactly 0 or 1. During a
     * slide it keeps the value from the last fully closed or fully open state.
     */
    private void updateArrowState(float slideOffset)
    {
        if (slideOffset == 1.0f)
        {
            arrowDrawable.setVerticalMirror(true);
        }
        else if (slideOffset == 0.0f)
        {
            arrowDrawable.setVerticalMirror(false);
        }
        arrowDrawable.setProgress(slideOffset);
    }

    private void toggleDrawer()
    {
        // Only the START drawer is checked and moved, whatever side the button sits on.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        updateArrowState(0.0f);
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
        updateArrowState(1.0f);
    }

    /**
     * Required by the interface; the arrow depends only on slide, open and closed events.
     */
    @Override
	public void onDrawerStateChanged(int newState)
    {
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset)
    {
        // Clamped so progress stays within 0..1; an offset of 1.3 is drawn as 1.0, and -0.2 as
        // 0.0.
        updateArrowState(Math.min(1.0f, Math.max(0.0f, slideOffset)));
    }
}
