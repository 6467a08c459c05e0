package com.example.weather;

import android.content.Context;
import android.widget.TextView;

/** The tab view of a test add-on package (com.example.weather), made in the add-on's context. */
public class WeatherView extends TextView {

	public WeatherView(Context context) {
		super(context);
		setText("Sunny");
	}

	public String getTitle() {
		return "Weather today";
	}
}
