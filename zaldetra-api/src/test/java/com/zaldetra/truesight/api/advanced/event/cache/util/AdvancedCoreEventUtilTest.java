package com.zaldetra.truesight.api.advanced.event.cache.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldetra.truesight.api.dto.im.GroupKey;

import org.junit.jupiter.api.Test;

class AdvancedCoreEventUtilTest {

	/** An ES group id is the server id and the group id joined by 'a'; the group id may hold an 'a' too. */
	@Test
	void esGroupIdIsTurnedBackIntoItsGroup() {
		assertEquals(new GroupKey(1131073, "DATABASE"), AdvancedCoreEventUtil.convertESGroupIdToGroupKey("1131073adatabase"));
	}
}
