/*
 * Handles the shell's dr command, where configure is the only subcommand that does work. configure
 * takes exactly one value and stores it as server.fqdn through a database connection from
 * ManageProperties. It then reads the database user from the vault properties file under
 * "identity" and has DataBaseFilesUpdater write a pg_hba.conf entry from that value and user. Any
 * other subcommand, or no arguments, prints the usage line.
 */
package com.zaldetra.truesight.platform.shell.commands.dr;

import com.zaldetra.truesight.api.install.DataBaseFilesUpdater;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.properties.ManageProperties;
import com.zaldetra.truesight.platform.shell.ShellCommand;
import com.zaldetra.truesight.platform.shell.ShellMain;
import com.zaldetra.truesight.platform.shell.ShellUtil;

import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.checkerframework.checker.nullness.qual.Nullable;

public class DRCmdHandler implements ShellCommand {
	
	private static final String SUBCMD_CONFIGURE = "configure";
	
	
	
	@Override
	public void handle(@Nullable Optional<List<String>> argsList) throws Exception {
		if(argsList.isPresent()){
			String subCmd = argsList.get().get(0);
			// Trimming and lower-casing let " Configure " match; any other word falls through to
			// usage.
			switch(subCmd.trim().toLowerCase()){
				case SUBCMD_CONFIGURE :
					changeDNS(ShellUtil.getArgsWithoutFirstElement(argsList.get()));
					break;
				default :
						usage();
						break;
			}
		}
		else
			usage();
	}


	private void usage() {
		System.out.println(Arrays.toString(getHelpInformation()));
	}


	private void changeDNS(List<String> argsWithoutFirstElement) {
		// With no value, or more than one value, nothing is changed and nothing is printed.
		if(argsWithoutFirstElement!=null && argsWithoutFirstElement.size()==1){
			Connection databaseConnection = null;
			String value = argsWithoutFirstElement.get(0);
			try {
				 databaseConnection = ManageProperties.getDatabaseConnection(ShellMain.getServerHome());
				 ManageProperties.updateDatabase(databaseConnection, "server.fqdn", value);
				 Properties dbVaultProps = new Properties();
				 // The reader is closed before the vault properties are used, so the file is not
				 // held open during the pg_hba.conf write.
				 try (FileReader vaultReader = new FileReader(AppProperties.getDBVaultFile(ShellMain.getServerHome()))) {
					 dbVaultProps.load(vaultReader);
				 }
				 // getProperty returns null when the vault file has no identity key, and that null
				 // is passed on unchanged.
				 String dbUser = dbVaultProps.getProperty("identity");
				 DataBaseFilesUpdater.writePostgresHostBasedAuthenticationPropertyToFile(ShellMain.getServerHome(), value, dbUser);
				 System.out.println("Updated pg_hba.conf with value '" + value + "'.");
			} catch (SQLException e) {
				 System.err.println("Unable to get database connection.");
			} catch(IOException e){
				 System.err.println("Unable to ppdated pg_hba.conf with value '" + value + "'.");
			}finally{
				// Close failures are swallowed so they cannot replace the message already printed.
				try{
					if(databaseConnection != null)
						databaseConnection.close();
				}catch (SQLException e) {
				}
			}
		}
	}

	@Override
	public String[] getHelpInformation() {
		return new String[]{"Usage : tssh dr configure {DNS Name}"};
	}

	@Override
	public List<String> getOptions() {
		String[] options = new String[]{SUBCMD_CONFIGURE};
		return Arrays.asList(options);
	}



}
