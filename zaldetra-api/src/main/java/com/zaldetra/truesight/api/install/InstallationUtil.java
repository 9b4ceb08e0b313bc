package com.zaldetra.truesight.api.install;

import com.zaldetra.truesight.api.install.services.ServicesManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Static helpers for install steps. Result state 0 means failure, 1 success and 2 success with
 * warnings.
 */
public class InstallationUtil
{
	private static final Log mLogger = LogManager.getInstance().getLogger(InstallationUtil.class);
	
	/**
	 * A null list gives false, an empty list gives true, and null entries are skipped. Warnings
	 * (state 2) count as success, so states [1, 2] give true and [1, 0] give false.
	 */
	public static boolean isConfigurationStepSuccess(@NonNull List<ConfigurationStepResult> resultList)
	{
		boolean retStatus = false;
		if(resultList != null)
		{
			// result state 0 means failure; success when no step failed
			return (resultList.stream().filter((result)->{
				return ((result != null) && (result.getResultState() == ConfigurationStepResult.CONFIGURATION_RESULT_FAILED));
			}).count() == 0);
		}
		return retStatus;
	}
	
	/**
	 * True for any non-null result whose state is not 0, so warnings (2) pass.
	 */
	public static boolean isConfigurationStepSuccess(@NonNull ConfigurationStepResult cnfgResult)
	{
		boolean retStatus = false;
		if((cnfgResult != null) && (cnfgResult.getResultState() != ConfigurationStepResult.CONFIGURATION_RESULT_FAILED))
		{
			retStatus = true;
		}
		return retStatus;
	}
	
	/**
	 * Keys already in the conf file are kept and only the home key is replaced. A read failure is
	 * logged and the file is then rewritten with just that key. Example: "C:\srv\home" is stored
	 * as "C:/srv/home".
	 */
	public static boolean updateServicesConfFile(@NonNull String serverHome)
	{
		boolean retStatus = false;
		if(serverHome != null)
		{
			//This is to store truesight folder path in truesight.path.conf.
			//Only path separator conversion is done here, we don't touch other parts of the TrueSight.home path.
			//No canonical or normalization checks.
			String filePath = AppProperties.getServerServicesConfFolder(serverHome)+File.separator+"truesight.path.conf";
			Properties props = new Properties();
	
	        String cleanServerHome = serverHome.replace("\\", "/");
	        File tsSvcConfFile = new File(filePath);
	        if(tsSvcConfFile.exists())
	        {
	            try
	            {
	                FileReader fileRdr = new FileReader(tsSvcConfFile);
	                props.load(fileRdr);
	                fileRdr.close();
	            }
	            catch (Exception ex)
	            {
	                mLogger.error("BMC_TS-IN000038F",ex);	                    
	            }
	        }
	        try
	        {                                        
	            props.setProperty("truesight.home", cleanServerHome);
	            FileWriter fileWriter = new FileWriter(tsSvcConfFile);
	            //No Header comments is being written now.
	            props.store(fileWriter, null);
	            fileWriter.close();
	            retStatus = true;
	        }
	        catch (Exception ex)
	        {
	        	mLogger.error("BMC_TS-IN000038F",ex);
	        }
		}
		return retStatus;
	}
	
	/**
	 * Supports the impersonate functionality on Linux.
	 * <br/>
	 * When an impersonate user is configured, the command is quoted for the shell, joined into a single string and wrapped as
	 * <code>{"su", "-c", &lt;joined command&gt;, &lt;impersonate user&gt;}</code> so that it runs as that user.
	 * <br/>
	 * For other platforms, or when no impersonate user is set, returns the input list.
	 * @param argsList the original args list which has the actual exec command as first arg followed by its optional args
	 * @return the args list to hand to the process builder
	 */
	public static @NonNull List<String> getNormalizedArgsList(@NonNull List<String> argsList)
	{
		// Without impersonation the same list instance is returned, not a copy, so later changes
		// by the caller also change the input.
		List<String> retArgsList = argsList;
		if(AppProperties.isLinux())
		{
			// Read from the shared AppProperties, where ServerConfigurator stores the impersonate
			// user. A blank or whitespace-only value counts as unset.
			final String impersonateUser = AppProperties.getInstance().getProperty("impersonateuseras").orElse(null);
			
			if( (impersonateUser != null) && (!impersonateUser.trim().equals("")) )
			{				
				String[] impersonateArgsPrefix = {"su","-c"};
				// Each argument is put in single quotes for the shell and the quoted arguments are
				// joined with single spaces, so ["cmd", "a b"] becomes "'cmd' 'a b'" and the result
				// is {"su", "-c", "'cmd' 'a b'", user}.
				String quotedArgsStr = argsList.stream().map(ServicesManager::shellQuote).collect(Collectors.joining(" "));
				retArgsList = new ArrayList<String>(Arrays.asList(impersonateArgsPrefix));
				retArgsList.add(quotedArgsStr);
				retArgsList.add(impersonateUser);
			}						
		}
		
		return retArgsList;
	}
	
	/**
	 * API to return whether the current machine has both IPV4 and IPV6 Address.<br/>
	 */
	public static boolean isDualStack()
	{
		return hasInterface(Inet4Address.class) && hasInterface(Inet6Address.class); 
	}

	/**
	 * API to return whether the current machine has only IPV6 Address
	 */
	public static boolean isPureIPV6Stack()
	{
		return !hasInterface(Inet4Address.class) && hasInterface(Inet6Address.class);
	}
	
	/**
	 * Only interfaces that are up and not loopback are checked. Returns on the first address of
	 * the requested class. Each call rescans all interfaces.
	 */
	public static boolean hasInterface(Class<? extends InetAddress> inetClass) 
	{
		try 
		{
			Enumeration<NetworkInterface>  interfaces = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface nInterface : Collections.list(interfaces))
			{
				if(nInterface.isUp() && !nInterface.isLoopback())
				{
					Enumeration<InetAddress> inetAddresses = nInterface.getInetAddresses();
					for(InetAddress inetAddress : Collections.list(inetAddresses))
					{
						// found one address of the requested type
						if(inetClass.isInstance(inetAddress))
						{
							inetAddress.isLoopbackAddress();
							return true;
						}
					}
				}
			}
		} 
		catch (Throwable e) 
		{			
			// Reached on any Throwable from the scan, including runtime errors. Unlike the scan,
			// this resolves localhost, so it counts loopback addresses. A resolution failure gives
			// false.
			try 
			{
				// fall back to the addresses resolved for localhost
				for (InetAddress add : InetAddress.getAllByName("localhost")) 
				{
					if(inetClass.isInstance(add))
					{
						return true;
					}						
				}

			} 
			catch (UnknownHostException ex) 
			{				
			}
		}
		return false;
	}
}
