package com.zaldetra.truesight.platform.etl.component.rest.client;

import com.zaldetra.truesight.platform.util.rest.CertificateInfo;
import com.zaldetra.truesight.platform.util.rest.RSClientBuilder;

import javax.ws.rs.client.Client;

public class AdopsRestClient {

	private Client client;

	/**
	 * Constructor for the RestClient passing the certificate information.
	 */
	public AdopsRestClient(CertificateInfo certificateInfo) throws Exception {

		// If client creation throws, the exception propagates and no instance is built.
		this.client = RSClientBuilder.createClient(certificateInfo);
	}

	/**
	 * Returns the underlying REST client.
	 */
	public Client getClient() {
		return this.client;
	}
}
