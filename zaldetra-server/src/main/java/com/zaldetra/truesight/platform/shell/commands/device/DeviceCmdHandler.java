/*
 * Implements the device shell command, whose only sub-command is delete. handle selects it by the
 * trimmed, lowercased first argument and passes the remaining arguments to deleteDevice.
 * deleteDevice then sends either a single-device request or an all-stale-devices request. Both
 * requests POST a JSON body to the cmdhandler endpoint, on the HTTPS port that PortsManager gives,
 * using the client from HttpClient.getClient. They print the response body on status 200 and the
 * status code otherwise.
 */
package com.zaldetra.truesight.platform.shell.commands.device;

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
import org.checkerframework.checker.nullness.qual.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will process device shell commands.
 *
 */
public class DeviceCmdHandler implements ShellCommand{

	/**
	 * Compared without regard to case, so "ALL" or "All" also selects deleting every stale device.
	 */
	private static final String ALL = "all";
	private static final String SUBCMD_DELETE = "delete";

	@Override
	public void handle(@Nullable Optional<List<String>> argsList) throws Exception {
		if (argsList.isPresent()) {
			// This is read before any size check, so the argument list must not be empty.
			String subCmd = argsList.get().get(0);
			switch (subCmd.trim().toLowerCase()){
			case SUBCMD_DELETE:
				// deleteDevice checks the list it gets from ShellUtil for null and for size. A
				// wrong argument count therefore ends in usage rather than an exception.
				deleteDevice(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
				break;
			default:
				usage();
			}
		}else{
			usage();
		}
	}

	private void deleteDevice(List<String> argsWithoutFirstElement) {

		// Exactly one argument is accepted; a null list, no arguments or several arguments all
		// print usage.
		if(null != argsWithoutFirstElement && argsWithoutFirstElement.size() == 1){
			String arg =argsWithoutFirstElement.get(0);
			if(ALL.equalsIgnoreCase(arg)){
				deleteAllStaleDevices();
			}else {
				// Any other single value is sent as the device's DNS name, with no further checks
				// here.
				deviceDeleteWithDNSName(arg);
			}
		}else{
			usage();
		}
	}

	/**
	 * Sends a deleteDevice request naming one device. For host1 the body is
	 * {"type":"deleteDevice","dnsName":"host1"}.
	 */
	private void deviceDeleteWithDNSName(String dnsName) {
		System.out.println("Deleting device with DNSName - "+dnsName);
		try {
			int port =  PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);
			final HttpPost post = new HttpPost("https://localhost:"+port+"/tsws/10.0/api/tssh/cmdhandler");
			JSONObject inputData = new JSONObject();
			inputData.put("type", "deleteDevice");
			inputData.put("dnsName", dnsName);

			final StringEntity input = new StringEntity(inputData.toString());
			input.setContentType("application/json");
			post.setEntity(input);

			// Only the response and the reader are closed by the try blocks below; this method
			// does not close the client itself.
			CloseableHttpClient client = HttpClient.getClient();
			try (CloseableHttpResponse response = client.execute(post)) {
			int statusCode = response.getStatusLine().getStatusCode();
			// On 200 the body lines are joined without separators and printed; other codes are
			// printed to stdout with the status.
			if (statusCode == 200) {
				try (BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()))) {
				String line = "";
				StringBuffer responseBuffer=new StringBuffer();
				while ((line = rd.readLine()) != null) {
					responseBuffer.append(line);
				}
				System.out.println(responseBuffer.toString());
				}
			} else {
				System.out.println("Devices delete failed. with error code : " + statusCode);
			}
			}

		} catch (IOException | JSONException e) {
			System.err.println("Server is not reachable/unavailable:"+e.getMessage());
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			// Key store and TLS setup exceptions get their own message, separate from I/O and JSON
			// failures.
			System.err.println("Key Stroke exception :"+e.getMessage());
		}
	}

	/**
	 * Sends the same deleteDevice request type with no dnsName field. It differs from the
	 * single-device request only by that missing key.
	 */
	private void deleteAllStaleDevices() {
		System.out.print("Deleting all stale devices ... \n");
		try {
			int port =  PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);
			final HttpPost post = new HttpPost("https://localhost:"+port+"/tsws/10.0/api/tssh/cmdhandler");
			JSONObject inputData = new JSONObject();
			inputData.put("type", "deleteDevice");

			final StringEntity input = new StringEntity(inputData.toString());
			input.setContentType("application/json");
			post.setEntity(input);

			CloseableHttpClient client = HttpClient.getClient();
			try (CloseableHttpResponse response = client.execute(post)) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				try (BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()))) {
				String line = "";
				StringBuffer responseBuffer=new StringBuffer();
				while ((line = rd.readLine()) != null) {
					responseBuffer.append(line);
				}
				System.out.println(responseBuffer.toString());
				}
			} else {
				System.out.println("Devices delete failed. with error code : " + statusCode);
			}
			}

		} catch (IOException | JSONException e) {
			System.err.println("Server is not reachable/unavailable:"+e.getMessage());
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			System.err.println("Key Stroke exception :"+e.getMessage());
		}
	}

	/**
	 * Arrays.toString wraps the help string in square brackets when it is printed.
	 */
	private void usage() {
		System.out.println(Arrays.toString(getHelpInformation()));
	}

	@Override
	public String[] getHelpInformation() {
		return new String[]{"Usage : "
				+ "tssh device delete [all | {device dnsname}]"};
	}

	@Override
	public List<String> getOptions() {
		final String[] options = {"delete"};
		return Arrays.asList(options);
	}
}
