package com.dortara.freetactix;

import android.app.Activity;
import android.app.Application;

import com.dortara.tactix.filter.ZipCodeFilter;
import com.dortara.curve.CurvePoint;

/**
 * Holds process-wide helpers and tile curves as statics.
 */
public class TactixApplication extends Application {
	private static com.dortara.core.ui.ResourceLoader statsHelper;
	private static com.dortara.core.ui.SoundPlayer sharedState;
	private static com.dortara.tactix.filter.SetFilter connectionHelper;
	private static ZipCodeFilter optionsHelper;
	/**
	 * In each curve the second numbers rise. Sets two to four share the same numbers: 70, 114,
	 * 171, 228.
	 */
	public static com.dortara.curve.Curve statusIcons = new com.dortara.curve.Curve(
			new CurvePoint(2130837956, 35),
			new CurvePoint(2130837957, 46),
			new CurvePoint(2130837955, 69),
			new CurvePoint(2130837958, 92));
	public static com.dortara.curve.Curve undoIcons = new com.dortara.curve.Curve(
			new CurvePoint(2130837960, 70),
			new CurvePoint(2130837961, 114),
			new CurvePoint(2130837959, 171),
			new CurvePoint(2130837962, 228));
	public static com.dortara.curve.Curve redoIcons = new com.dortara.curve.Curve(
			new CurvePoint(2130837947, 70),
			new CurvePoint(2130837948, 114),
			new CurvePoint(2130837946, 171),
			new CurvePoint(2130837949, 228));
	public static com.dortara.curve.Curve hintIcons = new com.dortara.curve.Curve(
			new CurvePoint(2130837719, 70),
			new CurvePoint(2130837720, 114),
			new CurvePoint(2130837718, 171),
			new CurvePoint(2130837721, 228));

	/**
	 * Created once with the first caller's activity and kept for the process lifetime. Later calls
	 * ignore their argument.
	 */
	public static com.dortara.tactix.filter.SetFilter getConnectionHelper(Activity activity) {
		if (connectionHelper == null) {
			connectionHelper = new com.dortara.tactix.filter.SetFilter(activity);
		}

		return connectionHelper;
	}

	public static com.dortara.core.ui.SoundPlayer getSettingsHelper() {
		if (sharedState == null) {
			sharedState = new com.dortara.core.ui.SoundPlayer();
		}

		return sharedState;
	}

	/**
	 * Like getConnectionHelper, the first activity passed is kept and later ones are ignored.
	 */
	public static ZipCodeFilter getOptionsHelper(Activity activity) {
		if (optionsHelper == null) {
			optionsHelper = new ZipCodeFilter(activity);
		}

		return optionsHelper;
	}

	public static com.dortara.core.ui.ResourceLoader getStatsHelper() {
		if (statsHelper == null) {
			statsHelper = new com.dortara.core.ui.ResourceLoader();
		}

		return statsHelper;
	}

	/**
	 * Returns null until getConnectionHelper has been called. It never creates an instance.
	 */
	public static com.dortara.tactix.filter.SetFilter peekConnectionHelper() {
		return connectionHelper;
	}

	/**
	 * Returns null until getOptionsHelper has been called.
	 */
	public static ZipCodeFilter peekOptionsHelper() {
		return optionsHelper;
	}
}
