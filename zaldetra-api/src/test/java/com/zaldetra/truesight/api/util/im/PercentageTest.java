package com.zaldetra.truesight.api.util.im;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PercentageTest {

	/** Percentages order by their numbers, so 9% comes before 10%. */
	@Test
	void percentagesOrderByNumber() {
		assertTrue(new Percentage(9).compareTo(new Percentage("10%")) < 0);
		assertTrue(new Percentage(10).compareTo(new Percentage(9)) > 0);
	}
}
