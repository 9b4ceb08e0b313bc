/*
 * Implements the high-availability shell command, which sets a server up as one node of a
 * master/standby pair or takes it out of HA. handle trims and lower-cases the first argument to
 * pick one of four actions, and prints usage for an unknown action or no arguments. "configure
 * master" prompts on standard input for both nodes' host names and ports, builds an
 * HAConfiguration, validates it and applies it. "configure standby" instead loads the shared
 * configuration file written on the master and applies that. copysnapshot pulls a database backup
 * from the other node and then runs the post-download step for this node's role, and sbreconfigure
 * re-initializes the standby database for replication.
 */
package com.zaldetra.truesight.platform.shell.commands.ha;

import com.zaldetra.truesight.api.install.ConfigurationStepResult;
import com.zaldetra.truesight.api.install.InstallationUtil;
import com.zaldetra.truesight.api.install.highavailability.HAConfiguration;
import com.zaldetra.truesight.api.install.highavailability.HAConfigurationManager;
import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;

import org.checkerframework.checker.nullness.qual.Nullable;

public class HighAvailabilityCmdHandler implements ShellCommand {

	/**
	 * These four tokens are matched against the trimmed, lower-cased first argument and are also
	 * what getOptions lists.
	 */
	private static final String SUBCMD_DISABLE = "disable";
	private static final String SUBCMD_CONFIGURE = "configure";
	private static final String SUBCMD_SNAPSHOT = "copysnapshot";
	private static final String SUBCMD_SBRECONFIGURE = "sbreconfigure";

	public HighAvailabilityCmdHandler() {
	}

	@Override
	public void handle(@Nullable Optional<List<String>> argsListOpt) throws Exception {
		// Cleared by an unknown sub-command or by missing arguments, so that usage is printed in
		// one place after the switch.
		boolean isValidCommand = true;
		if (argsListOpt.isPresent()) {
			String subCmd = argsListOpt.get().get(0);
			switch (subCmd.trim().toLowerCase()) {
			case SUBCMD_DISABLE:
				disableHandler();
				break;
			case SUBCMD_CONFIGURE:
				// Only configure receives the remaining arguments. The other actions ignore
				// anything after the sub-command.
				configureHandler(ShellUtil.getArgsWithoutFirstElement(argsListOpt.get()));
				break;
			case SUBCMD_SNAPSHOT:
				copySnapShot();
				break;

			case SUBCMD_SBRECONFIGURE:
				sbReconfigure();
				break;

			default:
				isValidCommand = false;
				break;
			}
		} else {
			isValidCommand = false;
		}

		if (!isValidCommand) {
			usage();
		}

	}

	private void usage() {
		System.out.println(Arrays.toString(getHelpInformation()));
	}

	@Override
	public String[] getHelpInformation() {
		return new String[] { "Usage : tssh ha [copysnapshot | disable | sbreconfigure | configure {master | standby}]" };
	}

	@Override
	public List<String> getOptions() {
		return Arrays.asList(new String[] { SUBCMD_CONFIGURE, SUBCMD_DISABLE, SUBCMD_SNAPSHOT, SUBCMD_SBRECONFIGURE });
	}

	private void disableHandler() {
		// Disabling is attempted only when the application properties report HA as enabled.
		// Otherwise a message is printed and nothing is changed.
		if (AppProperties.getInstance().isHAEnabled()) {
			HAConfigurationManager.disableHighAvailability(ShellMain.getServerHome());

		} else {
			System.out.println("High Availability is NOT configured in this server.");
		}
	}

	private void copySnapShot() {
		System.out.print("Copying snapshot ... ");
		// The configuration is loaded from the HA configuration file named in the application
		// properties.
		HAConfiguration haConfiguration = HAConfigurationManager
				.getConfiguration(AppProperties.getInstance().getHighAvailabilityConfFile());
		// The third argument is the negation of the master flag, so it is true exactly when this
		// node is not the master.
		boolean status = HAConfigurationManager.getDatabaseBaseBackupFromOtherHost(ShellMain.getServerHome(),
				haConfiguration, !AppProperties.getInstance().isHAMasterNode());
		if (status) {
			ConfigurationStepResult result = null;
			// After a successful download, a standby node runs the standby post-download step and
			// a master node runs the master one. Both steps take the server home from the
			// application properties.
			if (!AppProperties.getInstance().isHAMasterNode()) {
				result = HAConfigurationManager.postDBDownloadStandbyNodeConfiguration(
						AppProperties.getInstance().getServerHome(), haConfiguration);
			} else {
				result = HAConfigurationManager.postDBDownloadMasterNodeConfiguration(
						AppProperties.getInstance().getServerHome(), haConfiguration);
			}

			// A null result counts as a failure, the same as a step that reports failure.
			if (result != null && InstallationUtil.isConfigurationStepSuccess(result)) {
				System.out.println("Done.");
				System.out.println("Successfully copied a snapshot of the database from the other node and initialized for execution.");
			} else {
				System.out.println("Failed.");
				System.out.println("Copying the database from the other node resulted in an error.");
			}
		} else {
			System.out.println("Failed.");
			System.out.println("Copy the database from the other node resulted in an error.");

		}
	}

	@SuppressWarnings("resource")
	private void configureHandler(@Nullable List<String> argsList) {
		boolean isValidCommand = true;
		// A null or empty list, or a node type other than master or standby (compared lower-cased
		// but not trimmed), ends with the invalid-options message.
		if (argsList != null && argsList.size() > 0) {
			String nodeType = argsList.get(0);
			switch (nodeType.toLowerCase()) {
			case "master":
				configureMaster();
				break;

			case "standby":
				configureStandby();
				break;

			default:
				isValidCommand = false;
				break;
			}

		} else {
			isValidCommand = false;
		}

		if (!isValidCommand) {
			System.out
					.println("Invalid options for \"configure\" command. Please specify either \"master\" or \"standby\".");
		}

	}

	private void configureMaster() {
		String masterServerFQDN = null;
		int masterCacheReplicationPort = 0;
		int masterControlPort = 0;
		int masterDBListenPort = 0;
		String serverPairName = null;
		String standbyServerFQDN = null;
		int standbyCacheReplicationPort = 0;
		int standbyControlPort = 0;
		int standbyDBListenPort = 0;

		// Every prompt reads one line from this one Scanner. An empty or blank line takes the
		// default shown in the prompt.
		Scanner cmdLineScanner = new Scanner(System.in);
		System.out.println("Please provide the following details.");
		System.out.println("=====================================");
		System.out.println("\nMaster node (this server) details");
		System.out.print(
				"Fully Qualified Domain Name (FQDN) (default:" + AppProperties.getInstance().getServerFQDN().orElse("") + ") :>");
		// The FQDN default comes from the application properties, or is empty when none is
		// configured.
		masterServerFQDN = getInputOrDefaultValue(cmdLineScanner.nextLine(), AppProperties.getInstance().getServerFQDN().orElse(""));
		System.out
				.print("Database listening port (default:" + PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(), PortsManager.PortComponent.DATABASE) + ") :>");
		// The default is this server home's configured database port. It is turned into a string
		// so the same default-or-input helper can choose it before parsing.
		masterDBListenPort = Integer.parseInt(getInputOrDefaultValue(cmdLineScanner.nextLine(), "" + PortsManager.getConfiguredPortOrDefault(ShellMain.getServerHome(), PortsManager.PortComponent.DATABASE)));
		System.out.print("Cache replication port (default:7800) :>");
		masterCacheReplicationPort = Integer.parseInt(getInputOrDefaultValue(cmdLineScanner.nextLine(), "7800"));
		System.out.print("HA Control port (default:8800) :>");
		masterControlPort = Integer.parseInt(getInputOrDefaultValue(cmdLineScanner.nextLine(), "8800"));
		System.out.print("Unique server-pair name (default:truesight) :>");
		serverPairName = getInputOrDefaultValue(cmdLineScanner.nextLine(), "truesight");

		System.out.println("\n");
		System.out.println("Standby node details");
		System.out.print("Fully Qualified Domain Name(FQDN) :>");
		standbyServerFQDN = getInputOrDefaultValue(cmdLineScanner.nextLine(), null);
		// The standby FQDN has no default. Passing null makes a blank line return null, so the
		// prompt repeats until some non-blank text is entered.
		while (standbyServerFQDN == null) {
			System.out.print("Mandatory input!. Enter FQDN :>");
			standbyServerFQDN = getInputOrDefaultValue(cmdLineScanner.nextLine(), null);
		}
		System.out.print("Database listening port (default:5432) :>");
		standbyDBListenPort = Integer.parseInt(getInputOrDefaultValue(cmdLineScanner.nextLine(), "5432"));
		System.out.print("Cache replication port (default:7800) :>");
		standbyCacheReplicationPort = Integer.parseInt(getInputOrDefaultValue(cmdLineScanner.nextLine(), "7800"));
		System.out.print("HA Control port (default:8800) :>");
		standbyControlPort = Integer.parseInt(getInputOrDefaultValue(cmdLineScanner.nextLine(), "8800"));

		cmdLineScanner.close();

		System.out.println("\n\n");

		HAConfiguration haConfiguration = new HAConfiguration();
		// Values derived from the server home are filled in first and the answers are set
		// afterwards, so where both touch a field the typed value is the one kept.
		HAConfigurationManager.populateMasterHAConfiguration(ShellMain.getServerHome(), haConfiguration);

		// setting user given information
		haConfiguration.setMasterServerFQDN(masterServerFQDN);
		haConfiguration.setMasterServerDatabaseListenPort(masterDBListenPort);
		haConfiguration.setMasterServerCacheReplicationPort(masterCacheReplicationPort);
		haConfiguration.setMasterServerControlPort(masterControlPort);
		haConfiguration.setUniqueServerPairName(serverPairName);

		// Standby node information
		haConfiguration.setStandbyServerFQDN(standbyServerFQDN);
		haConfiguration.setStandbyServerCacheReplicationPort(standbyCacheReplicationPort);
		haConfiguration.setStandbyServerControlPort(standbyControlPort);
		haConfiguration.setStandbyServerDBListenPort(standbyDBListenPort);

		// Validation happens before anything is applied. An invalid configuration prints a message
		// and configureServerForHA is never called.
		ConfigurationStepResult validityCheckResult = HAConfigurationManager.isValidConfiguration(haConfiguration);
		if (InstallationUtil.isConfigurationStepSuccess(validityCheckResult)) {
			List<ConfigurationStepResult> resultList = HAConfigurationManager.configureServerForHA(ShellMain.getServerHome(),
					haConfiguration);
			// This overload checks the whole list of step results, and the success message is
			// printed only if InstallationUtil accepts the list.
			if (InstallationUtil.isConfigurationStepSuccess(resultList)) {
				System.out.println("Thank you. This server has been successfully configured as Master node.");
				// The printed path is ha-shared.conf in the conf folder of this server home, which
				// is the file configureStandby asks for on the other node.
				System.out.println("Please copy the [" + ShellMain.getServerHome() + File.separator + "conf"
						+ File.separator + "ha-shared.conf] file to the standby node and follow the documentation.");

			} else {
				System.out.println("Failed to configure this server as Master node.");
			}
		} else {
			System.out.println("Invalid HA configuration information.");
		}

	}

	private void configureStandby() {
		Scanner cmdLineScanner = new Scanner(System.in);
		System.out.print("Enter file path to \"ha-shared.conf\" :>");
		// The path is used exactly as typed, with no trimming and no default.
		String filePath = cmdLineScanner.nextLine();
		cmdLineScanner.close();

		HAConfiguration haConfiguration = HAConfigurationManager.getConfiguration(filePath);
		// If no configuration comes back for the path, nothing more happens and no message is
		// printed.
		if (haConfiguration != null) {
			ConfigurationStepResult validityCheckResult = HAConfigurationManager.isValidConfiguration(haConfiguration);
			if (InstallationUtil.isConfigurationStepSuccess(validityCheckResult)) {
				List<ConfigurationStepResult> resultList = HAConfigurationManager
						.updateConfigFiles(ShellMain.getServerHome(), false, haConfiguration);
				if (InstallationUtil.isConfigurationStepSuccess(resultList)) {
					System.out.println("Successfully configured this server as Standby node.");
				} else {
					System.out.println("Failed to configure this server as Standby node.");
				}
			} else {
				System.out.println("Invalid HA configuration information.");
			}
		}

	}

	/**
	 * Returns the default for null, empty or whitespace-only input. Any other input is returned
	 * unchanged, surrounding spaces included, so "  " gives the default while " host " keeps its
	 * spaces.
	 */
	private static String getInputOrDefaultValue(String inputValue, String defaultValue) {
		if (inputValue == null || inputValue.trim().equals("")) {
			return defaultValue;
		} else {
			return inputValue;
		}
	}

	private void sbReconfigure() {
		System.out.print("Reconfiguring Standby node ... ");
		// Like copysnapshot, this reads the HA configuration file named in the application
		// properties. It prints Done. or Failed. on the same line as the progress text.
		HAConfiguration haConfiguration = HAConfigurationManager
				.getConfiguration(AppProperties.getInstance().getHighAvailabilityConfFile());
		ConfigurationStepResult result = HAConfigurationManager
				.standbyNodeInitializeDBForReplication(ShellMain.getServerHome(), haConfiguration);

		if (InstallationUtil.isConfigurationStepSuccess(result)) {
			System.out.println("Done.");
		} else {
			System.out.println("Failed.");
		}
	}

}
