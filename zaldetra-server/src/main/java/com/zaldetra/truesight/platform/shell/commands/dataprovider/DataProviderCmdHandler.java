/*
 * Implements the component shell command. handle trims and lowercases the first argument to pick a
 * sub-command, and prints the usage text when nothing matches or no arguments are given. The list
 * sub-command reads the component table straight from the database. The import sub-command
 * delegates to ComponentUpgradeUtility. The other sub-commands call HTTPS endpoints on the local
 * web server and print the response body or the status code. The port comes from PortsManager for
 * the server home: initialize uses the field read at construction, while purge and sync read the
 * port again on each call.
 */
package com.zaldetra.truesight.platform.shell.commands.dataprovider;

import com.zaldetra.truesight.api.install.ComponentUpgradeUtility;
import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.ManageProperties;
import com.zaldetra.truesight.platform.etl.component.management.utils.HttpClient;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class DataProviderCmdHandler implements ShellCommand {
		
	/**
	 * Sub-command names are compared with the user's trimmed, lowercased first argument, so they
	 * must stay lowercase to ever match.
	 */
	private static final String SUBCMD_LIST = "list";
	private static final String SUBCMD_PURGEALL_IM = "purgeall:im";
	private static final String SUBCMD_SYNC = "sync";
	private static final String SUBCMD_IMPORTCOMPONENT = "import";
	private static final String SUBCMD_INITILIZE = "initialize";
	/**
	 * Resolved once, when each handler instance is constructed. Only initilizeComponent reads it,
	 * because the purge and sync methods declare a local port that shadows it.
	 */
	final int port = PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);
	
	@Override
	public void handle(@Nullable Optional<List<String>> argsListOpt) throws Exception {
		if (argsListOpt.isPresent()) {
			// This is read before any size check, so the argument list must hold at least one
			// element.
			String subCmd = argsListOpt.get().get(0);
			List<String> args;
			// Matching ignores case and surrounding spaces, so " Sync " selects the sync branch.
			switch (subCmd.trim().toLowerCase()) {
				case SUBCMD_LIST:
					handleList();
					break;
				case SUBCMD_PURGEALL_IM:
					handleIMPurgeAll();
					break;
				case SUBCMD_SYNC:
					args = argsListOpt.get();
					// Needs exactly the sub-command, an id and an action. For example, [sync, 12,
					// SYNC_MOS] calls syncData(12, "SYNC_MOS"); any other count prints usage.
					if (args.size() == 3) {
					    final String dpID = args.get(1);
					    try{
						// A non-numeric id such as "abc" is reported on stderr and never reaches
						// the server. A JSONException thrown by syncData is not caught here and
						// leaves handle.
						syncData(Integer.parseInt(dpID), args.get(2));
					    }catch(NumberFormatException nfe){
						System.err.println("Invalid Component id :"+dpID);
					    }
					}
					else {
						usage();
					}
					break;
				case SUBCMD_IMPORTCOMPONENT:
					importComponents();
					break;
				case SUBCMD_INITILIZE:
					args = argsListOpt.get();
					// Expects only the sub-command and one component name; a missing or extra
					// argument prints usage.
					if(args.size()==2){
						initilizeComponent(args.get(1));
					}else{
						usage();
					}
					break;
				default:
					usage();
			}
		} else {
			usage();
		}
		
		
		
	}
	
	/**
	 * Asks the server to initialize one component. It posts a JSON body of type initilize_tsim,
	 * carrying the component name, to the cmdhandler endpoint through
	 * HttpClient.postWebServiceCall, using the port field. On status 200 the body lines are joined
	 * without separators and printed. Any other status, and each caught exception, is reported on
	 * stderr, so nothing is thrown back to handle.
	 */
	private void initilizeComponent(String componentName) {
		System.out.println("Initilizing component " + componentName);
		JSONObject inputData = new JSONObject();
		try {
			inputData.put("type", "initilize_tsim");
			inputData.put("componentName", componentName);

			final HttpResponse response = HttpClient.postWebServiceCall("https://localhost:" + port + "/tsws/10.0/api/tssh/cmdhandler", inputData);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = "";
				StringBuffer responseBuffer = new StringBuffer();
				while ((line = rd.readLine()) != null) {
					responseBuffer.append(line);
				}
				rd.close();
				System.out.println(responseBuffer.toString());
			} else {
				System.err.println("Component initilization failed, with error code : " + statusCode);
			}
		} catch (JSONException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
			System.err.println("Component initilization failed, with reason : "+e.getMessage());
		}

	}

	private void importComponents() {
		System.out.println("Import components");
		ComponentUpgradeUtility.importComponentsDetails();
		System.out.println("Importing components completed.");
	}

	/**
	 * Arrays.toString wraps the single help string in square brackets, so the printed text reads
	 * "[Usage : ...]".
	 */
	private void usage() {
		System.out.println(Arrays.toString(getHelpInformation()));
	}

	@Override
	public String[] getHelpInformation() {
		return new String[]{"Usage : "
				+ "tssh component [ list | sync {component id} [SYNC_MOMETA | SYNC_MOS | SYNC_GROUPS | SYNC_DEVICES] | import | initialize {component dns name} ]"};
	}

	@Override
	public List<String> getOptions() {
		final String[] options = {"list","sync","import","initialize"};
		return Arrays.asList(options);
	}
	
	/**
	 * Prints every row of the component table as id, DNS name and connection status, inside a box
	 * drawn with dashes and pipes.
	 */
	private void handleList() {
		System.out.println("+-----------------------------------------------------------+");
		System.out.println("| Component Id  Component Name          Connection Status   |");
		System.out.println("+-----------------------------------------------------------+");
		
		// Try-with-resources closes the result set, the statement and the connection in reverse
		// order, even when reading a row fails.
		try(final Connection databaseConnection = ManageProperties.getDatabaseConnection(ShellMain.getServerHome());
				final PreparedStatement prepareStatement = databaseConnection.prepareStatement("select serverId, serverdnsname, CONNECTIONSTATUS from component");
				final ResultSet executeQuery = prepareStatement.executeQuery();){
			
			while(executeQuery.next()){
				// Column widths 15, 24 and 20 add up to 59. The id gets a leading space, so id 7
				// prints as " 7" padded to 15. Values longer than their width are not cut and push
				// the later columns right.
				System.out.println(String.format("|%-15s%-24s%-20s|", " "+executeQuery.getInt(1),executeQuery.getString(2),executeQuery.getString(3)));
			}
			System.out.println("+-----------------------------------------------------------+");
		}catch(SQLException sqlException){
			// Every SQLException, including a failed query, is reported as the database not
			// running, and the closing border is not printed.
			System.err.println("Error : Database is not running.");
		}
	}

	/**
	 * Sends a GET to the purgealltsim endpoint. It reports Done or Failed on the same line as the
	 * progress text, because that text is printed without a newline.
	 */
	private void handleIMPurgeAll() {
		System.out.print("Purging all TSIM Components ....");
		
		try {
			final int port = PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);

			// The TLS context accepts self-signed certificates, and the socket factory uses the
			// allow-all host name verifier. A self-signed certificate presented for localhost
			// therefore does not fail the handshake.
			final SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, new TrustSelfSignedStrategy()).useTLS().build();
			final HttpClientBuilder builder = HttpClientBuilder.create();

			final SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			builder.setSSLSocketFactory(sslConnectionFactory);

			// The registry maps both the https and http schemes. The basic connection manager
			// holds a single connection for the client built below.
			final Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create().register("https", sslConnectionFactory)
					.register("http", new PlainConnectionSocketFactory()).build();
			final HttpClientConnectionManager ccm = new BasicHttpClientConnectionManager(registry);
			builder.setConnectionManager(ccm);

			// Closing the client at the end of this block also shuts down its connection manager.
			try (final CloseableHttpClient build = builder.build()) {
			final HttpGet httpGet = new HttpGet("https://localhost:" + port + "/tsws/10.0/api/tssh/purgealltsim");

			final HttpResponse response = build.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				System.out.println(" Done.");
			}else{
				System.out.println(" Failed.");
			}
			}
		} catch (IOException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			// A failure prints a stack trace and leaves the progress line without Done or Failed.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts {"dataProviderID": id, "actionStr": action}, for example 12 and SYNC_MOS, to the
	 * provider sync endpoint. The client is built the same way as in handleIMPurgeAll. A 200
	 * response body is printed with its lines joined; other statuses go to stdout, and connection
	 * or TLS failures go to stderr. A JSONException from building the body propagates to the
	 * caller.
	 */
	@SuppressWarnings("resource")
	private void syncData(int dataproviderID, String actionStr) throws JSONException{
		System.out.println("Starting TSIM Component sync...");
		try {
			// Looked up again here, shadowing the port field.
			final int port = PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);

			final SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, new TrustSelfSignedStrategy()).useTLS().build();
			final HttpClientBuilder builder = HttpClientBuilder.create();

			final SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			builder.setSSLSocketFactory(sslConnectionFactory);

			final Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("https", sslConnectionFactory).register("http", new PlainConnectionSocketFactory()).build();
			final HttpClientConnectionManager ccm = new BasicHttpClientConnectionManager(registry);
			builder.setConnectionManager(ccm);

			try (final CloseableHttpClient build = builder.build()) {
			final HttpPost post = new HttpPost("https://localhost:" + port + "/tsws/10.0/api/provider/sync");
			
			final JSONObject inputData = new JSONObject();
			inputData.put("dataProviderID", dataproviderID);
			inputData.put("actionStr", actionStr);

			final StringEntity input = new StringEntity(inputData.toString());
			// The content type is set on the entity so the body is sent as application/json.
			input.setContentType("application/json");
			post.setEntity(input);
			
			final HttpResponse response = build.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = "";
				StringBuffer responseBuffer = new StringBuffer();
				while ((line = rd.readLine()) != null) {
					responseBuffer.append(line);
				}
				System.out.println(responseBuffer.toString());
			} else {
				System.out.println("Sync failed, with error code : " + statusCode);
			}
			}
			
		} catch (IOException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
		    System.err.println("Component is not reachable/unavailable:"+e.getMessage());
		}
	}

}
