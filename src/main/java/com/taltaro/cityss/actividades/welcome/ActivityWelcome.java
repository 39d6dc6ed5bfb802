/*
 * Welcome screen with two image buttons: the top one opens the city ticket page in a browser, the
 * bottom one starts ActivityMain as a fresh task. The title is the city name for the cached app
 * language, when one exists.
 */
package com.taltaro.cityss.actividades.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import app.ui.BaseActivity;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;

import language.LanguageManager;

import java.util.Locale;
import java.util.Map;

public class ActivityWelcome extends BaseActivity {

	private void openMainScreen() {
		Intent intent = new Intent(this, ActivityMain.class);
		// Clearing the task makes ActivityMain the only screen left, so back does not return to
		// the welcome screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void openTicketUrl() {
		// The ticket URL is chosen by the device default language, not the cached app language
		// used for the title.
		String url = JsonCityData.getURLticketSegunLocaleActual(Locale.getDefault().getLanguage());
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}

		Map<String, String> cityNames = CityData.names;
		// Without a city name for the cached language the title stays as it was.
		if (cityNames.containsKey(LanguageManager.getCachedLanguage())) {
			setTitle(cityNames.get(LanguageManager.getCachedLanguage()));
		}

		ImageButton topButton = findViewById(R.id.buttonA);
		ImageButton bottomButton = findViewById(R.id.buttonB);

		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTicketUrl();
			}
		});

		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMainScreen();
			}
		});
	}
}
