package com.zaldetra.truesight.api.dto.im;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AttributeMetaTest {

	/** Attributes that equals calls the same, here one id under two MO types, are one set element. */
	@Test
	void equalAttributesAreOneSetElement() {
		AttributeMeta first = new AttributeMeta(5);
		first.setMOType(2);
		AttributeMeta second = new AttributeMeta(5);
		second.setMOType(3);
		Set<AttributeMeta> set = new HashSet<>();
		set.add(first);
		set.add(second);
		assertEquals(1, set.size());
	}
}
