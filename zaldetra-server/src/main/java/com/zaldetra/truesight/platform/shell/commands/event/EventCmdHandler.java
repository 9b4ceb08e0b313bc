/*
 * Implements a shell command that asks the locally running web server to delete every event of one
 * named component. handle trims and lower-cases the first argument, sends "delete" on to
 * cleanUpEvents and prints the usage line for anything else or for no arguments. cleanUpEvents
 * reads the HTTPS port configured under the server home and posts a JSON body with the request
 * type and component name to the command-handler endpoint. It prints the response body on status
 * 200 and the status code otherwise. I/O, JSON and key-store failures are printed to standard
 * error instead of being thrown.
 */
package com.zaldetra.truesight.platform.shell.commands.event;

import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.platform.etl.component.management.utils.HttpClient;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCmdHandler implements ShellCommand {

	/**
	 * The single sub-command token, matched against the trimmed, lower-cased first argument and
	 * also the only entry getOptions returns.
	 */
	private static final String SUBCMD_DELETE = "delete";

	@Override
	public void handle(@Nullable Optional<List<String>> argsList) throws Exception {
		if (argsList.isPresent()) {
			// The first element is the sub-command and the rest goes on without it: [delete, all,
			// X] hands [all, X] to cleanUpEvents.
			String subCmd = argsList.get().get(0);
			switch (subCmd.trim().toLowerCase()) {
			case SUBCMD_DELETE:
				cleanUpEvents(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
				break;

			default:

				usage();
				break;
			}

		} else {
			usage();
		}

	}

	

	private void cleanUpEvents(List<String> argsWithoutFirstElement) {
		// Exactly two arguments are accepted and the first must be "all" in any letter case. [all,
		// X] deletes the events of component X, while [X] or [all, X, Y] only print usage.
		if (argsWithoutFirstElement != null && argsWithoutFirstElement.size() == 2 && "all".equalsIgnoreCase(argsWithoutFirstElement.get(0))) {
			String componentName = argsWithoutFirstElement.get(1);
			System.out.print("Deleting all events for component - " + componentName + "\n");

			try {
				// The port is the one configured for the HTTPS web server component under the
				// server home, or that component's default.
				int port = PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(),
						PortsManager.PortComponent.WEBSRV_HTTPS);

				HttpPost post = new HttpPost("https://localhost:" + port + "/tsws/10.0/api/tssh/cmdhandler");

				// The type field selects the server-side action and componentName names the
				// target, giving a body such as {"type":"cleanUpEvents","componentName":"X"}.
				JSONObject inputData = new JSONObject();
				inputData.put("type", "cleanUpEvents");
				inputData.put("componentName", componentName);
				StringEntity input = new StringEntity(inputData.toString());
				input.setContentType("application/json");
				post.setEntity(input);

				CloseableHttpClient client = HttpClient.getClient();
				CloseableHttpResponse response = client.execute(post);
				try {
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 200) {// success
						// Only a 200 response has its body read. Its lines are joined with no
						// separator and printed as one line.
						try (BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
							String line = "";
							StringBuffer responseBuffer = new StringBuffer();
							while ((line = rd.readLine()) != null) {
								responseBuffer.append(line);
							}
							System.out.println(responseBuffer.toString());
						}
					} else {
						System.out.println("Events delete failed. with error code : " + statusCode);
					}
				} finally {
					// Draining the entity and then closing the response runs after either branch,
					// so the connection is released whether the call succeeded or not.
					// consumeQuietly ignores errors raised while draining.
					EntityUtils.consumeQuietly(response.getEntity());
					response.close();
				}
			} catch (IOException | JSONException e) {
				System.err.println("Server is not reachable/unavailable:" + e.getMessage());

			} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
				System.err.println("Key Stroke exception :" + e.getMessage());
			}

		} else {
			usage();
		}

	}

	private void usage() {
		System.out.println(Arrays.toString(getHelpInformation()));
	}

	@Override
	public String[] getHelpInformation() {
		return new String[] { "Usage : tssh event delete all {Component Name}" };
	}

	@Override
	public List<String> getOptions() {
		String options[] = { SUBCMD_DELETE };
		return Arrays.asList(options);
	}

	

}
