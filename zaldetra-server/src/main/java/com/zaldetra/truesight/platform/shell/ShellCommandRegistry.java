/*
 * Maps shell command keywords to handler class names and runs them by reflection: each handle,
 * help or list call loads the named class, creates a new ShellCommand through its no-argument
 * constructor, and calls handle, getHelpInformation or getOptions on it. Output and failures go to
 * standard output rather than being thrown, and unknown or null command names are ignored
 * silently. Instances are not cached, so a handler keeps no state from one call to the next.
 */
package com.zaldetra.truesight.platform.shell;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;

class ShellCommandRegistry
{
    /**
     * Keyword to fully qualified handler class name; filled once in the static block and
     * afterwards changed only by the removal in getRegisteredCommands.
     */
    private static final Map<String,String> COMMAND_REGISTRY_MAP;    
    /**
     * Names listed here are removed by getRegisteredCommands.
     */
    private static String[] DISABLED_HELP_COMMANDS = { "" };
    
    static
    {   
    	COMMAND_REGISTRY_MAP = new HashMap<>();
    	COMMAND_REGISTRY_MAP.put("server",  "com.zaldetra.truesight.platform.shell.commands.server.ServerCmdHandler");
    	COMMAND_REGISTRY_MAP.put("service", "com.zaldetra.truesight.platform.shell.commands.services.ServiceCmdHandler");
    	COMMAND_REGISTRY_MAP.put("component", "com.zaldetra.truesight.platform.shell.commands.dataprovider.DataProviderCmdHandler");
    	COMMAND_REGISTRY_MAP.put("thresholdtemplate", "com.zaldetra.unifiedadmin.commands.threshold.ThresholdTemplateCmdHandler");
    	COMMAND_REGISTRY_MAP.put("ha",  "com.zaldetra.truesight.platform.shell.commands.ha.HighAvailabilityCmdHandler");
    	COMMAND_REGISTRY_MAP.put("process", "com.zaldetra.truesight.platform.shell.commands.process.ProcessCmdHandler");
    	COMMAND_REGISTRY_MAP.put("properties", "com.zaldetra.truesight.platform.shell.commands.properties.PropertiesCmdHandler");
    	COMMAND_REGISTRY_MAP.put("dr", "com.zaldetra.truesight.platform.shell.commands.dr.DRCmdHandler");
    	COMMAND_REGISTRY_MAP.put("database", "com.zaldetra.truesight.platform.shell.commands.database.DatabaseCmdHandler");
    	COMMAND_REGISTRY_MAP.put("device", "com.zaldetra.truesight.platform.shell.commands.device.DeviceCmdHandler");
    	COMMAND_REGISTRY_MAP.put("event", "com.zaldetra.truesight.platform.shell.commands.event.EventCmdHandler");
    	COMMAND_REGISTRY_MAP.put("indexserver", "com.zaldetra.truesight.platform.shell.commands.event.IndexServerCmdHandler");
    	COMMAND_REGISTRY_MAP.put("componenttype", "com.zaldetra.truesight.platform.shell.commands.component.ComponentTypeCmdHandler");
    	COMMAND_REGISTRY_MAP.put("logger", "com.zaldetra.truesight.platform.shell.commands.logging.LoggingCmdHandler");
    	COMMAND_REGISTRY_MAP.put("dump", "com.zaldetra.truesight.platform.shell.commands.dump.DumpCmdHandler");
    }
    
    public static Optional<Set<String>> getRegisteredCommands()
    {
        // keySet is a live view of the map, so removeAll also deletes matching entries from
        // COMMAND_REGISTRY_MAP and later lookups of those names find no handler. The set is never
        // null, so the Optional is always present.
        Set<String> keySet = COMMAND_REGISTRY_MAP.keySet();
        keySet.removeAll(new HashSet<String>(Arrays.asList(DISABLED_HELP_COMMANDS)));
        return Optional.ofNullable(keySet);
    }
    
    public static boolean isCommandRegistered(@NonNull final String command)
    {
        // A null command gives false without a lookup.
        boolean retStatus = false;
        if(command!=null)
        {
        	retStatus=COMMAND_REGISTRY_MAP.containsKey(command);
        }        
        return retStatus;
    }
    
    public static void handleCommand(@NonNull final String command, final Optional<List<String>> argsList)
    {        
        if(command!=null)
        {          
	        String handlerClass=COMMAND_REGISTRY_MAP.get(command);
	        if(handlerClass!=null)
	        {
	            try 
	            {
	                // Each call builds a new handler; the class needs a public no-argument
	                // constructor, and a class that loads but is not a ShellCommand fails the cast
	                // and lands in the general catch below.
	                ShellCommand shCmd = (ShellCommand)Class.forName(handlerClass).newInstance();
	                shCmd.handle(argsList);
	            }catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex){
	                
	                System.out.println("Failed to load command :>["+command+"] Reason:>["+ex.getMessage()+"]");
	            } catch (Exception ex) {
	                // Any failure from the handler itself prints the reason and then that
	                // command's help, which handleHelpCommand gets by loading the class again.
	                System.out.println("Error: Failed to execute the command :>["+command+"] Reason:>["+ex.getMessage()+"]");
	                System.out.println("\nCheck if the following helps ... or consult documentation.");
	                ShellCommandRegistry.handleHelpCommand(command);
	            }
	        }
        }
    }
    
    /**
     * Help comes from a fresh handler instance; a null array prints a fixed fallback message
     * instead.
     */
    public static void handleHelpCommand(@NonNull final String command)
    {
        if(command!=null)
        {
            String handlerClass=COMMAND_REGISTRY_MAP.get(command);
            if(handlerClass!=null)
            {
	            try 
	            {
	                ShellCommand shCmd = (ShellCommand)Class.forName(handlerClass).newInstance();
	                String[] helpInfo = shCmd.getHelpInformation();
	                if ( helpInfo != null )
	                {
	                    // Null and blank lines are skipped; the rest print in array order.
	                    Arrays.asList(helpInfo).forEach(line -> 
	                    {
	                        if(line!=null && !( line.trim().equals("") ) )
	                        {
	                            System.out.println(line);
	                        }
	                    });
	                } else 
	                {
	                    System.out.println("No help available for this command. Please consult documentation or BMC Support.");
	                }
	            }catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex){
	                
	                System.out.println("Failed to load command :>["+command+"] Reason:>["+ex.getMessage()+"]");
	            } catch ( Exception ex ) {
	                System.out.println("Error: Failed to execute the command :>["+command+"] Reason:>["+ex.getMessage()+"]");
	            }
            }
        }
    }
    
    public static void handleListCommand(@NonNull final String command)
    {
        if(command!=null)
        {
            String handlerClass=COMMAND_REGISTRY_MAP.get(command);
            if(handlerClass!=null)
            {
	            try 
	            {
	                ShellCommand shCmd = (ShellCommand)Class.forName(handlerClass).newInstance();
	                // Collections.sort reorders the handler's list in place, so an unmodifiable
	                // list throws here and is reported by the general catch as an execution
	                // failure.
	                List<String> cmdOptionsList = shCmd.getOptions();
	                if ( cmdOptionsList != null )
	                {
	                    Collections.sort(cmdOptionsList);
	                    cmdOptionsList.forEach(line ->
	                    {
	                        if(line!=null && !( line.trim().equals("") ) )
	                        {
	                            System.out.println(line);
	                        }
	                    });
	                } else 
	                {
	                    System.out.println("No sub-commands are available for this command.");
	                }
	            }catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex){
	                
	                System.out.println("Failed to load command :>["+command+"] Reason:>["+ex.getMessage()+"]");
	            } catch ( Exception ex ) {
	                System.out.println("Error: Failed to execute the command :>["+command+"] Reason:>["+ex.getMessage()+"]");
	            }
            }
        }
    }
}
