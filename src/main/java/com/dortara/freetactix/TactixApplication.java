/*
 * Application-wide holder of lazily built objects in static fields: a resource loader, a sound
 * player and two filters. It also holds four icon Curves that pair drawable resource ids with
 * integers. Each get method creates its object on the first call and returns that same object
 * afterwards, while the peek methods read the field without creating it. Being static, these
 * objects live as long as the process, not as long as any one activity.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.app.Application;

import com.dortara.tactix.filter.ZipCodeFilter;
import com.dortara.curve.CurvePoint;

public class TactixApplication extends Application {
	private static com.dortara.core.ui.ResourceLoader resourceLoader;
	private static com.dortara.core.ui.SoundPlayer soundPlayer;
	private static com.dortara.tactix.filter.SetFilter setFilter;
	private static ZipCodeFilter zipCodeFilter;
	/**
	 * undoIcons, redoIcons and hintIcons share the integers 70, 114, 171 and 228, while
	 * statusIcons uses its own four.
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
	 * Later calls return the stored instance whatever activity they pass; peekSetFilter reads the
	 * same field without ever creating it.
	 */
	public static com.dortara.tactix.filter.SetFilter getSetFilter(Activity activity) {
		if (setFilter == null) {
			setFilter = new com.dortara.tactix.filter.SetFilter(activity);
		}

		return setFilter;
	}

	/**
	 * Takes no activity, so the player is built without one; callers pass their activity on each
	 * playSound call instead.
	 */
	public static com.dortara.core.ui.SoundPlayer getSoundPlayer() {
		if (soundPlayer == null) {
			soundPlayer = new com.dortara.core.ui.SoundPlayer();
		}

		return soundPlayer;
	}

	/**
	 * Like getSetFilter, the first activity passed is kept and later ones are ignored.
	 */
	public static ZipCodeFilter getZipCodeFilter(Activity activity) {
		if (zipCodeFilter == null) {
			zipCodeFilter = new ZipCodeFilter(activity);
		}

		return zipCodeFilter;
	}

	public static com.dortara.core.ui.ResourceLoader getResourceLoader() {
		if (resourceLoader == null) {
			resourceLoader = new com.dortara.core.ui.ResourceLoader();
		}

		return resourceLoader;
	}

	/**
	 * Returns null until getSetFilter has been called. It never creates an instance.
	 */
	public static com.dortara.tactix.filter.SetFilter peekSetFilter() {
		return setFilter;
	}

	/**
	 * Returns null until getZipCodeFilter has been called.
	 */
	public static ZipCodeFilter peekZipCodeFilter() {
		return zipCodeFilter;
	}
}
