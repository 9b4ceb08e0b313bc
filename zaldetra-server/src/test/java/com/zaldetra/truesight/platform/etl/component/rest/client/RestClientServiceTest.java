package com.zaldetra.truesight.platform.etl.component.rest.client;

import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.junit.jupiter.api.Test;

class RestClientServiceTest {

	/** The client a call gets replaces the one of the call before, which is closed. */
	@Test
	void replacedClientIsClosed() {
		RestClientService service = new RestClientService();
		Client first = ClientBuilder.newClient();
		service.setClient(first);
		service.setClient(ClientBuilder.newClient());
		assertThrows(IllegalStateException.class, () -> first.target("http://localhost/"));
	}
}
