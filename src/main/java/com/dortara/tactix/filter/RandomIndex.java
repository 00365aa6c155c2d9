/*
 * Picks indices in [0, landSize) from a single Random; landSize must be positive or nextInt
 * throws.
 */
package com.dortara.tactix.filter;

import java.util.Random;

public class RandomIndex {

	private final Random randy;

	public RandomIndex() {
		this.randy = new Random();
	}

	public int nextIndex(int landSize) {
		int idx = randy.nextInt(landSize);
		return Math.abs(idx);
	}
}
