package com.zaldetra.truesight.common.services;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.truesight.api.dto.im.core.domain.TSEventSearchQueryContext;

import org.junit.jupiter.api.Test;

class EventServiceImplTest {

	/** A search without a search data request asks for every event. */
	@Test
	void searchWithoutRequestAsksForEveryEvent() throws Exception {
		assertTrue(new EventServiceImpl().getTSEventQueryCtx(new TSEventSearchQueryContext(), null).getQBList().isEmpty());
	}
}
