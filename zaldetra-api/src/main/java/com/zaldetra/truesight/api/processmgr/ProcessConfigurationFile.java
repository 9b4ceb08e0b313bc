/*
 * Parses a process configuration properties file into the launch settings the process proxies
 * read: working directory, main class, application arguments, JVM system and classpath arguments,
 * and required ports. loadFile groups keys by prefix, ignoring case, and sorts each group by the
 * number after its last dot. It expands the home-folder macro in every value except ports, then
 * stores the values through the setters. The getters wrap each setting in an Optional. The
 * argument getters join their lists into one string; system args and ports come back as lists.
 */
package com.zaldetra.truesight.api.processmgr;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/*
 * Process Configuration File Properties Specification
 * 
 * 1. app.mainclass                                     [String]
 * 2. app.args.`num`                                    [String]
 * 3. vm.args.system.`num`                              [String]
 * 4. vm.args.classpath.`num`                           [String]
 * 5. working.dir                    					[String]
 * 6. app.required.port.`num`                           [String]
 */

class ProcessConfigurationFile {
	
	private static final String		PCF_WORKING_DIR_KEY				= "working.dir";
	private static final String		PCF_MAIN_CLASS_KEY				= "app.mainclass";
	private static final String		PCF_APP_ARGS_PREFIX_KEY			= "app.args.";
	private static final String		PCF_SYSTEM_ARGS_PREFIX_KEY		= "vm.args.system.";
	private static final String		PCF_CLASSPATH_ARGS_PREFIX_KEY	= "vm.args.classpath.";
	/**
	 * This prefix has no trailing dot, unlike the others, so any key starting with
	 * app.required.port falls into the port group.
	 */
	private static final String		PCF_REQD_PORT_PREFIX_KEY		= "app.required.port";
	/**
	 * Every occurrence of this text in a value, other than a port, is replaced by the server home
	 * passed to loadFile.
	 */
	private static final String		MACRO_NAME_TS_HOME				= "${truesight.home}";
	
	private String					mWorkingDirectory;
	private String					mMainClass;
	private List<String>			mApplicationArgsList;
	private List<String>			mSystemArgsList;
	private List<String>			mClasspathArgsList;
	private List<String>			mRequiredPortsList;
	/**
	 * The platform's path.separator, e.g. ":" on Unix-like systems and ";" on Windows. Both joined
	 * getters use it.
	 */
	private final static String		PATH_SEPARATOR					= System.getProperty("path.separator");
	
	private ProcessConfigurationFile() {
		mWorkingDirectory 		= null;
		mMainClass 				= null;
		mApplicationArgsList	= null;
		mSystemArgsList 		= null;
		mClasspathArgsList 		= null;
		mRequiredPortsList 		= null;
	}
	
	public void setWorkingDirectory(@NonNull String workDir) {
		this.mWorkingDirectory = workDir;
	}
	
	public Optional<String> getWorkingDirectory() {
		return Optional.ofNullable(mWorkingDirectory);
	}
	
	public void setMainClass(@NonNull String mainClass) {
		this.mMainClass = mainClass;
	}
	
	public Optional<String> getMainClass() {
		return Optional.ofNullable(mMainClass);
	}
	
	public void setApplicationArgs(@Nullable List<String> appArgsList) {
		this.mApplicationArgsList = appArgsList;
	}
	
	/**
	 * Joins the values in key order with PATH_SEPARATOR; with ":" as the separator, [-a, -b]
	 * becomes "-a:-b". The result is empty when no app.args key was loaded.
	 */
	public @Nullable Optional<String> getApplicationArgs() {
		String  retValue = null;
		
		if (mApplicationArgsList != null) {
			retValue = String.join(PATH_SEPARATOR, mApplicationArgsList);
		}
		
		return Optional.ofNullable(retValue);
	}
	
	public void setSystemArgsList(@Nullable List<String> sysArgsList) {
		this.mSystemArgsList = sysArgsList;
	}
	
	public @Nullable Optional<List<String>> getSystemArgsList() {
		return Optional.ofNullable(mSystemArgsList);
	}
	
	public void setClasspathArgs(@Nullable List<String> cpArgsList) {
		this.mClasspathArgsList = cpArgsList;
	}
	
	/**
	 * Joins classpath entries with PATH_SEPARATOR, so ["lib/a.jar", "lib/b.jar"] becomes
	 * "lib/a.jar:lib/b.jar" on Unix-like systems.
	 */
	public @Nullable Optional<String> getClasspathArgs() {
		String retValue = null;
		
		if (mClasspathArgsList != null) {
			retValue = String.join(PATH_SEPARATOR, mClasspathArgsList);
		}
		
		return Optional.ofNullable(retValue);
	}

	public void setRequiredPorts(@Nullable List<String> reqPortsList) {
		this.mRequiredPortsList = reqPortsList;
	}
	
	public @Nullable Optional<List<String>> getRequiredPorts() {
		return Optional.ofNullable(mRequiredPortsList);
	}
	
	/**
	 * Returns the integer after the last dot, e.g. "app.args.12" gives 12. The result is 0 when
	 * the key is null or blank, ends with a dot, or the tail is not an integer, e.g.
	 * "vm.args.system.x". With no dot at all, the whole key is parsed.
	 */
	private static int getPropertySequenceNum(@NonNull String property) {
		int retValue = 0;
		
		if ((property != null) && !property.trim().equals("")) {
			
			int lastIndexPos 	= property.lastIndexOf(".");
			if (lastIndexPos != (property.length() - 1)) {
				String seqNumStr 	= property.substring(lastIndexPos + 1);
				try {
					retValue 			= Integer.parseInt(seqNumStr);
				} catch (NumberFormatException numFormatEx) {
					// Nothing needs to be done as the intended seq num is not present in the 
					// property or it is not a valid integer
				}
			}
		}
		
		return retValue;
	}
	
    /**
     * Nulls sort first. Keys equal ignoring case return 0. Otherwise only the trailing numbers
     * decide: "app.args.10" vs "app.args.2" gives 1, so 2 comes before 10, unlike a plain string
     * order. Distinct keys with the same number, or with no number (both 0), compare as equal, and
     * the stable sort keeps their iteration order.
     */
    public static int comparePropertyKey(@NonNull String propKey1, @NonNull String propKey2) {
        if ((propKey1 == null) && (propKey2 == null)) {
        	return 0;
        } else if (propKey1 == null) {
        	return -1;
        } else if (propKey2 == null) {
        	return 1;
        }
        
        int retValue = propKey1.compareToIgnoreCase(propKey2);
        if (retValue != 0) {
        	final int firstPropSeqNum 	= getPropertySequenceNum(propKey1);
        	final int secondPropSeqNum	= getPropertySequenceNum(propKey2);
        	if (firstPropSeqNum == secondPropSeqNum) {
        		retValue = 0;
        	} else if (firstPropSeqNum > secondPropSeqNum) {
        		retValue = 1;
        	} else {
        		retValue = -1;
        	}
        }
        
        return retValue;
    }
	
	/**
	 * Returns empty when the path is blank, the file can't be read, or it yields no properties.
	 * Otherwise it returns an object whose settings stay null for groups with no keys. serverHome
	 * replaces the macro in every value except the ports.
	 */
	public static Optional<ProcessConfigurationFile> loadFile(@NonNull String serverHome, @NonNull String pcfFilePath) {
		ProcessConfigurationFile retPcf = null;
		
		if ((pcfFilePath != null) && !pcfFilePath.trim().equals("")) {
			
			final File pcfFile = new File(pcfFilePath);
			if (pcfFile.canRead()) {
				Properties pcfProps = new Properties();
				try (FileReader pcfReader = new FileReader(pcfFile)) {
					// An IOException is printed and loading continues. If nothing was read, the
					// size check below leaves the result empty.
					pcfProps.load(pcfReader);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (pcfProps.size() > 0) {
					retPcf 							= new ProcessConfigurationFile();
					
					String workingDir 				= null;
					String mainClass				= null;
					List<String> appArgsKeyList 	= new ArrayList<>();
					List<String> sysArgsKeyList		= new ArrayList<>();
					List<String> classpathArgsKeyList= new ArrayList<>();
					List<String> reqdPortKeyList	= new ArrayList<>();
					
					// Properties iteration order is not defined, so keys are collected here and
					// ordered afterwards. A repeated working.dir or app.mainclass key in another
					// case keeps whichever was seen last.
					for (Object keyObj : pcfProps.keySet()) {
						String key = (String) keyObj;
						
						if ((key == null) || key.trim().equals("")) {
							continue;
						}
						
						// The single-valued keys are matched ignoring case. Group keys are matched
						// by lower-casing the key and testing the prefix, so "APP.ARGS.1" joins
						// the app.args group.
						if (key.equalsIgnoreCase(PCF_WORKING_DIR_KEY)) {
							workingDir = pcfProps.getProperty(key);
							
						} else if (key.equalsIgnoreCase(PCF_MAIN_CLASS_KEY)) {
							mainClass = pcfProps.getProperty(key);
							
						} else if (key.toLowerCase().startsWith(PCF_APP_ARGS_PREFIX_KEY)) {
							// Drops a key that matches one already collected ignoring case, so
							// "app.args.1" and "App.Args.1" add only one value: the one seen
							// first.
							if (appArgsKeyList.stream().noneMatch(key::equalsIgnoreCase)) {
								appArgsKeyList.add(key);
							}
							
						} else if (key.toLowerCase().startsWith(PCF_SYSTEM_ARGS_PREFIX_KEY)) {
							if (sysArgsKeyList.stream().noneMatch(key::equalsIgnoreCase)) {
								sysArgsKeyList.add(key);
							}

						} else if (key.toLowerCase().startsWith(PCF_CLASSPATH_ARGS_PREFIX_KEY)) {
							if (classpathArgsKeyList.stream().noneMatch(key::equalsIgnoreCase)) {
								classpathArgsKeyList.add(key);
							}

						} else if (key.toLowerCase().startsWith(PCF_REQD_PORT_PREFIX_KEY)) {
							if (reqdPortKeyList.stream().noneMatch(key::equalsIgnoreCase)) {
								reqdPortKeyList.add(key);
							}
						}
						// Keys that don't follow the PCF specification are ignored
					}
					
					if (workingDir != null) {
						retPcf.setWorkingDirectory(expandMacros(workingDir, serverHome));
					}
					
					if (mainClass != null) {
						retPcf.setMainClass(mainClass);
					}
					
					// After sorting, keys app.args.2, app.args.10 and app.args.1 give values in
					// the order 1, 2, 10.
					Collections.sort(appArgsKeyList, ProcessConfigurationFile::comparePropertyKey);
					Collections.sort(sysArgsKeyList, ProcessConfigurationFile::comparePropertyKey);
					Collections.sort(classpathArgsKeyList, ProcessConfigurationFile::comparePropertyKey);
					Collections.sort(reqdPortKeyList, ProcessConfigurationFile::comparePropertyKey);
					
					// Set the sorted lists
					if (appArgsKeyList.size() > 0) {
						List<String> appArgsValueList = new ArrayList<>();
						appArgsKeyList.stream().forEach(key -> appArgsValueList.add(expandMacros(pcfProps.getProperty(key), serverHome)));
						retPcf.setApplicationArgs(appArgsValueList);
					}
					
					if (sysArgsKeyList.size() > 0) {
						List<String> sysArgsValueList = new ArrayList<>();
						sysArgsKeyList.stream().forEach(key -> sysArgsValueList.add(expandMacros(pcfProps.getProperty(key), serverHome)));
						retPcf.setSystemArgsList(sysArgsValueList);
					}

					if (classpathArgsKeyList.size() > 0) {
						List<String> cpArgsValueList = new ArrayList<>();
						classpathArgsKeyList.stream().forEach(key -> cpArgsValueList.add(expandMacros(pcfProps.getProperty(key), serverHome)));
						retPcf.setClasspathArgs(cpArgsValueList);
					}

					if (reqdPortKeyList.size() > 0) {
						List<String> reqdPortValueList = new ArrayList<>();
						// Port values are kept as raw strings with no macro expansion. The proxies
						// parse them with Integer.parseInt.
						reqdPortKeyList.stream().forEach(key -> reqdPortValueList.add(pcfProps.getProperty(key)));
						retPcf.setRequiredPorts(reqdPortValueList);
					}
				}
			}
		}
		
		return Optional.ofNullable(retPcf);
	}
	
	/**
	 * Replaces every occurrence of the macro: "${truesight.home}/lib" with "/opt/ts" becomes
	 * "/opt/ts/lib". A null, blank or macro-free value is returned as it was given.
	 */
	public static String expandMacros(@NonNull String value, @NonNull String macroValue) {
		String retValue = value;
		
		if ((value != null) && !value.trim().equals("")) {
			
			int macroIndexPos = value.indexOf(MACRO_NAME_TS_HOME);
			if (macroIndexPos != -1) {
				retValue = value.replace(MACRO_NAME_TS_HOME, macroValue);
			}
		}
		
		return retValue;
	}
}
