package com.taltaro.cityss.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.splash.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestSupport {

    @Test
    public void splashFetchesConfigurationThenOpensCityListWithoutStoredCity() throws Exception {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ActivityCiudad.class.getName(), next.getComponent().getClassName());
        assertTrue(server.requests().contains("GET http://api-host.example/backend-context-root/jersey/configuracion"));
    }
}
