/*
 * Implements a shell command that asks the locally running web server to change the shard count of
 * one index. handle trims and lower-cases the first argument and passes only "update_shard_number"
 * to updateShardNumber. Anything else, or no arguments at all, prints usage. updateShardNumber
 * posts the request type, index name and shard count as JSON to the same command-handler endpoint
 * the event command uses. It prints the response body on status 200 and the status code otherwise,
 * and reports I/O, JSON and key-store failures on standard error.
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

public class IndexServerCmdHandler implements ShellCommand {

	/**
	 * Serves both as the sub-command token and, with the same text, as the request type sent to
	 * the server.
	 */
	private static final String UPDATE_SHARD_NUMBER = "update_shard_number";

	@Override
	public void handle(@Nullable Optional<List<String>> argsList) throws Exception {
		if (argsList.isPresent()) {
			String subCmd = argsList.get().get(0);
			switch (subCmd.trim().toLowerCase()) {
			case UPDATE_SHARD_NUMBER:
				updateShardNumber(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
				break;

			default:

				usage();
				break;
			}

		} else {
			usage();
		}

	}

	private void updateShardNumber(List<String> argsWithoutFirstElement) {
		// Exactly two arguments are required, the index name first and then the shard count.
		// [logs, 5] asks for index logs with 5 shards, while one or three arguments print usage.
		if (argsWithoutFirstElement != null && argsWithoutFirstElement.size() == 2) {
			String index = argsWithoutFirstElement.get(0);
			// The shard count is forwarded unparsed, so the server receives it as a JSON string
			// value, for example "5".
			String number_of_shards = argsWithoutFirstElement.get(1);

			try {
				int port = PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(),
						PortsManager.PortComponent.WEBSRV_HTTPS);

				HttpPost post = new HttpPost("https://localhost:" + port + "/tsws/10.0/api/tssh/cmdhandler");

				JSONObject inputData = new JSONObject();
				inputData.put("type", "update_shard_number");
				inputData.put("index", index);
				inputData.put("numberOfShards", number_of_shards);

				StringEntity input = new StringEntity(inputData.toString());
				input.setContentType("application/json");
				post.setEntity(input);

				CloseableHttpClient client = HttpClient.getClient();
				// The try-with-resources block closes the response after either branch.
				try (CloseableHttpResponse response = client.execute(post)) {
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {// success
					// Response lines are concatenated with no separator and printed as a single
					// line.
					BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line = "";
					StringBuffer responseBuffer = new StringBuffer();
					while ((line = rd.readLine()) != null) {
						responseBuffer.append(line);
					}
					System.out.println(responseBuffer.toString());
				} else {
					// On a non-200 status the body is consumed and discarded, and only the status
					// code is shown.
					EntityUtils.consume(response.getEntity());
					System.out.println("Update shard failed with error code : " + statusCode);
				}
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
		return new String[] { "Usage : tssh indexserver update_shard_number {index_name} {number_of_shard}" };
	}

	@Override
	public List<String> getOptions() {
		String options[] = { UPDATE_SHARD_NUMBER };
		return Arrays.asList(options);
	}

}
