/*
 * Builds JAX-RS clients for outbound REST calls. createClient picks one of two paths. Without
 * certificate data, it returns a RESTEasy client whose connect and socket timeouts come from
 * application properties in seconds, with 50 as the fallback. With certificate data, it checks the
 * keystore path and password, loads the optional truststore and the keystore into an SSLContext,
 * and builds a client on that context. Any failure while building the SSL client is logged and
 * rethrown as ComponentManagementException, and the class holds no state apart from its logger.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

public class RSClientBuilder {
	/**
	 * These are the application property names read by createUnsecuredClient, and both values are
	 * whole seconds.
	 */
	public static final String APM_REST_CLIENT_CONNECTION_TIMEOUT ="APM_REST_CLIENT_CONNECTION_TIMEOUT";
	public static final String APM_REST_CLIENT_SOCET_TIMEOUT ="APM_REST_CLIENT_SOCET_TIMEOUT";

	private static final Log LOGGER = LogManager.getInstance().getLogger(RSClientBuilder.class);
	

	/**
	 * This method creates a new Client based on provided CertificateInfo.
	 * If certificateInfo is not provided, unsecured client will be created
	 * with a default connection and socket timeout of 50 seconds. The timeout 
	 * values can be changed by setting the application properties APM_REST_CLIENT_CONNECTION_TIMEOUT
	 * and APM_REST_CLIENT_SOCET_TIMEOUT with new values in seconds.
	 * If certificateInfo is provided, a SSL client will be created else it 
	 * will create an unsecured client.
	 * @param certificateInfo
	 * @return
	 */
	
	
	public static Client createClient(CertificateInfo certificateInfo)  throws ComponentManagementException{
		return (certificateInfo == null) ? createUnsecuredClient() : createSSLClient(certificateInfo);
	}

	/**
	 * Create new Client based on provided certificate. If certificateInfo is not
	 * valid, exception will be thrown.
	 * 
	 * @param certificateInfo
	 * @return
	 * @throws ComponentManagementException
	 */
	public static Client createSSLClient(CertificateInfo certificateInfo)  throws ComponentManagementException{
		// Validation happens before any file access: a null or empty password or keystore path
		// throws at once, so initClient can call getKeystorePassw().toCharArray() without a null
		// check.
		String keystorePassword =  certificateInfo.getKeystorePassw();
		if( (null==keystorePassword) || (keystorePassword.length()==0)  
				|| (null==certificateInfo.getKeystorePath())
				||(certificateInfo.getKeystorePath().length() ==0)){
			throw new ComponentManagementException("Failed to init AppVisibility rest client missing keystrore password/path");
		}
		Client c = initClient(certificateInfo);
		return c;
	}

	public static Client createUnsecuredClient() {
		// getPropertyOrDefault supplies "50" when the property is unset, and the parsing below
		// still guards against a non-numeric value.
		Optional<String> propertyValueConTOut =  AppProperties.getInstance().getPropertyOrDefault(APM_REST_CLIENT_CONNECTION_TIMEOUT, "50" );

		Optional<String> propertyValueSocTOut =  AppProperties.getInstance().getPropertyOrDefault(APM_REST_CLIENT_SOCET_TIMEOUT, "50" );

			Long connectionTimeOut = null;
			if (propertyValueConTOut.isPresent()){
				try {
					// A value that is not a whole number, such as "30s", throws
					// NumberFormatException; it is swallowed, connectionTimeOut stays null and the
					// 50-second fallback applies.
					connectionTimeOut = new Long(propertyValueConTOut.get());
				} catch(NumberFormatException nformatEx){

				}
			}
			Long socetTimeOut = null;
			if (propertyValueSocTOut.isPresent()){
				try {
					// The socket timeout is handled the same way, so an unparseable value leaves
					// socetTimeOut null.
					socetTimeOut = new Long(propertyValueSocTOut.get());
				} catch(NumberFormatException nformatEx){

				}
			}


		// Null falls back to 50 seconds; for example, a connection property of "10" and an
		// unparseable socket value give 10 s to connect and 50 s for reads.
		Client client = new ResteasyClientBuilder().establishConnectionTimeout((connectionTimeOut==null)? 50 : connectionTimeOut, TimeUnit.SECONDS).
				socketTimeout((socetTimeOut==null)? 50 : socetTimeOut, TimeUnit.SECONDS).build();
		return client;
	}
	
	/**
	 * Declares both streams outside the try block, so the finally block can close whichever were
	 * opened, even when loading or init fails partway through.
	 */
	private static Client initClient(CertificateInfo certificateInfo) throws ComponentManagementException
	{
		FileInputStream keyStorePathInputStream = null;
		FileInputStream trustStorePathInputStream = null;
		try {
			// Both factories use the JVM's default algorithms.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			
			TrustManager[] tm = null;
			
			// A non-empty truststore path loads that file, typed by getTruststoreType, with a null
			// password; KeyStore.load accepts a null password and then skips the integrity check.
			if ((certificateInfo.getTruststorePath() != null) && (certificateInfo.getTruststorePath().length()>0))
			{
				KeyStore truststore = KeyStore.getInstance(certificateInfo.getTruststoreType());
				trustStorePathInputStream = new FileInputStream(certificateInfo.getTruststorePath()); 
				truststore.load(trustStorePathInputStream, null);
				tmf.init(truststore);
				tm = tmf.getTrustManagers();
			}
			else{
				//Use the platform's default trust store
				tmf.init((KeyStore) null);
				tm = tmf.getTrustManagers();
			}
			KeyStore keyStore = KeyStore.getInstance(certificateInfo.getKeystoreType());
			keyStorePathInputStream = new FileInputStream(certificateInfo.getKeystorePath());
			// The same password opens the keystore file and unlocks its private keys in kmf.init,
			// so both must match.
			keyStore.load(keyStorePathInputStream, certificateInfo.getKeystorePassw().toCharArray());
			kmf.init(keyStore, certificateInfo.getKeystorePassw().toCharArray());
			SSLContext ctx = SSLContext.getInstance("SSL");
			// A null SecureRandom makes the context use its default source of randomness.
			ctx.init(kmf.getKeyManagers(), tm, null);

			// create new client
			Client client =   ClientBuilder.newBuilder().
					sslContext(ctx).build();
			// This client gets only the SSL context and no timeouts, unlike the one built by
			// createUnsecuredClient.
			return client;
		}catch (Exception e) {
			// Any failure, such as a missing file, a wrong password or an unknown store type, is
			// logged with its stack trace and rethrown as ComponentManagementException carrying
			// only the message.
			LOGGER.error("BMC_TS-PL000132E", "RSClientBuilder.initClient(): failed to create REST client", e);
			throw new ComponentManagementException("Failed to create REST client. Error: "+ e.getMessage());
		} finally{
			// Runs whether the build succeeded or not, and a close failure is only logged, so it
			// never replaces the returned client or the exception already thrown.
			try {
				if (keyStorePathInputStream != null)
					keyStorePathInputStream.close();
				if (trustStorePathInputStream != null)
					trustStorePathInputStream.close();
			} catch (Exception e) {
				LOGGER.info("RSClientBuilder.initClient() : Unable to close InputStream:  " + e.getMessage());
			}
			
		}
	}

}
