/*
 * Serves the shell REST endpoints. commandHandler reads the type of the posted TOShellCmdData and
 * routes it to one branch per constant, each returning a status string or, for logger listing, a
 * list of LoggerData. TSIM branches resolve the component by name through ComponentsDAO, then load
 * the full TSIMComponent from CMService by server ID before changing it. Logging branches edit the
 * in-memory logback logger objects of the running process in place.
 */
package com.zaldetra.truesight.platform.shell;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.RollingPolicy;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.rolling.TriggeringPolicy;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.properties.ManageProperties;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.persistence.es.ESUpgradeUtil;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;
import com.zaldetra.truesight.platform.etl.component.tsim.DeleteTSIMDataProvider;
import com.zaldetra.truesight.platform.etl.component.tsim.TSIMWSUtility;
import com.zaldetra.truesight.platform.monitoring.DataBaseBackup;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.LoggerFactory;

/**
 * REST provider handling the shell commands.
 */
public class ShellCmdProviderImpl implements IShellCmdProvider {

	private static final Log LOGGER = LogManager.getInstance().getLogger(ShellCmdProviderImpl.class);

	/**
	 * Lifecycle hooks required by LifecycleListener; neither does any setup or teardown here.
	 */
	public void init(Map<Object, Object> params) {
	}

	public void destroy() {
	}

	@Override
	public Object purgeAllTsim() {
		// The fixed reply does not say how many TSIMs were removed.
		TSIMWSUtility.deleteAllTSIMs();
		return "Deleted all TSIMs";
	}
	
	@Override
	public Object commandHandler(TOShellCmdData bodyObject) throws RESTInvocationException {

		LOGGER.debug("commandHandler -> "+bodyObject.getType());
		
		// Branches are tried in order by exact, case-sensitive match on the type string; a type
		// matching none falls through to the null return at the end.
		if (RELAOD_PROPERTIES.equals(bodyObject.getType())) {
			ManageProperties.reloadProperties();
			return "Updated properties.";
		} else if (DELETE_DEVICE.equals(bodyObject.getType())) {
			String dnsName = bodyObject.getDnsName();
			// With no DNS name this becomes a bulk delete of every device with no component
			// association, and the reply carries the count, e.g. 3 gives "3 Devices deleted."
			// while 0 keeps the default text.
			if(dnsName==null) {
				int count = DevicesDao.getInstance().deleteDevcieWithNoComponentAssociation();
				String msg = "No devcies deleted.";
				if(count>0) {
					msg=count+" Devices deleted.";
				}
				return msg;
			}else {
				String msg = "Device is not available or it associated with a component.";
				// A false result covers both a missing device and one still tied to a component,
				// so the reply cannot tell these apart.
				if(DevicesDao.getInstance().deleteDeviceByDNSName(dnsName)) {
					msg="Device deleted.";
				}
				return msg;
			}
		} else if (CLEANUP_EVENTS.equals(bodyObject.getType())) {
			String componentName = bodyObject.getComponentName();
			if (componentName != null) {
				// The name is looked up together with the "TSIM" type; the server ID and DNS name
				// of the match select which events DeleteTSIMDataProvider removes.
				Optional<IComponentType> tsimComponentOpt = ComponentsDAO.getComponentByName(componentName,
																							"TSIM");
				if (tsimComponentOpt.isPresent()) {
					IComponentType tsimComponent = tsimComponentOpt.get();
					DeleteTSIMDataProvider.getInstance().deleteEvents(tsimComponent.getServerID(),
																		tsimComponent.getServerDNSName());
					return "Deleted all the events for component - " + componentName;
				} else {
					return "No component exist with name - " + componentName;
				}
			} else {
				return "Component Name is Empty";
			}
		} else if(UPDATE_SHARD_NUMBER.equals(bodyObject.getType())) {
			// Both steps share one try block: a null index throws on toUpperCase and, like any
			// failure writing the property or updating the shard, becomes an "Update failed
			// {message}." reply instead of propagating.
			try {
				String index = bodyObject.getIndex();
				String numberOfShards=bodyObject.getNumberOfShards();
				// The key is the upper-cased index name plus a suffix, e.g. index "events" with 5
				// shards writes EVENTS_SHARD_COUNT=5 to the site-local configuration before
				// updateIndexShard runs for that index.
				AppProperties.getInstance().writeSiteLocalConfiguration(index.toUpperCase()+"_SHARD_COUNT", numberOfShards);
				ESUpgradeUtil.updateIndexShard(index);
			}catch (Exception e) {
				return "Update failed {"+e.getMessage()+"}.";
			}
			return "Update successfull.";
		} else if (LOGGING.equals(bodyObject.getType())) {
			
			// Precedence: a debug value wins and changes levels; otherwise a logger name edits
			// rolling-file settings; with neither, the rolling-file loggers are listed.
			if (bodyObject.getDebug() != null) {
				return handleDebug(bodyObject.getDebug(), bodyObject.getLoggerName());
			}

			if (bodyObject.getLoggerName() != null) {
				return handleEditLogger(bodyObject.getLoggerName(), bodyObject.getMaxFileSize(), bodyObject.getBackupfiles());
			}

			return getLoggers();
		} else if(INITILIZE_TSIM.equals(bodyObject.getType())) {
			String componentName = bodyObject.getComponentName();
			LOGGER.info("Reinitialized of component "+componentName);
			return initilizeTSIM(componentName);
		
		} else if(UPDATE_TSIM.equals(bodyObject.getType())) {
			String componentName = bodyObject.getComponentName();
			LOGGER.info("Updating component "+componentName);
			return updateTSIM(componentName,bodyObject.getAttributeName(),bodyObject.getAttributeValue());
		
		}
		
		return null;
	}

	/**
	 * Same lookup path as initilizeTSIM: the name gives a server ID, CMService returns the full
	 * component, which is cast to TSIMComponent.
	 */
	private Object updateTSIM(String componentName,String attibuteName,String attributeValue) {
		if (componentName != null) {
			//Check component type 
			Optional<IComponentType> tsimComponentOpt = ComponentsDAO.getComponentByName(componentName,"TSIM");
			if (tsimComponentOpt.isPresent()) {
				IComponentType tsimComponent = tsimComponentOpt.get();
				LOGGER.debug(()->"tsimComponent -> "+tsimComponent);
				try {
					TSIMComponent componentById = (TSIMComponent) CMService.getInstance().getComponentById(tsimComponent.getServerID());
					LOGGER.debug(()->"TSIM Component type -> "+componentById);
					try {
						// The read runs before the update, so if it throws, the update and the DB
						// write are skipped and the exception message becomes the reply; failures
						// in the update or updateComponentInDB are returned the same way.
						componentById.getComponentAttributeValue(attibuteName);
						componentById.updateComponentAttribute(attibuteName, attributeValue);
						CMService.getInstance().updateComponentInDB(componentById);
						return "Updated the component [ "+componentName+" ], attribute "+"[ "+attibuteName+" ] with value '"+attributeValue+"'.";
					}catch (Exception e) {
						return e.getMessage();
					}
					
				} catch (ComponentManagementException e) {
					// Only failures while fetching the component from CMService land here; they
					// are logged with the error code and answered with a generic reply.
					LOGGER.error("BMC_TS-PL000056E",e);
					return "Component update is failed.";
				}
			} else {
				return "No TSIM component exist with component name - " + componentName + ".";
			}

		} else {
			return "Component name is Empty.";
		}
	}
	
	private String initilizeTSIM(String componentName) {
		if (componentName != null) {
			//Check component type 
			Optional<IComponentType> tsimComponentOpt = ComponentsDAO.getComponentByName(componentName,"TSIM");
			if (tsimComponentOpt.isPresent()) {
				IComponentType tsimComponent = tsimComponentOpt.get();
				LOGGER.debug(()->"tsimComponent -> "+tsimComponent);
				try {
					TSIMComponent componentById = (TSIMComponent) CMService.getInstance().getComponentById(tsimComponent.getServerID());
					LOGGER.debug(()->"TSIM Component type -> "+componentById);
					
					// The component is flagged as unsynced and in INITIALIZING_ERROR state, then
					// handed to CMEventListener as if from the manage thread; the reply only says
					// initialization was started.
					componentById.setSyncCompleted(false);
					componentById.setConnectionStatus(Component.ConnectionStatus.INITIALIZING_ERROR);
					CMEventListener.getInstance().manageConnectionStatus(componentById, null, CMEventListener.CalledFrom.MANAGETHREAD);
				} catch (ComponentManagementException e) {
					LOGGER.error("BMC_TS-PL000056E",e);
					return "Initilization of component "+componentName+" is failed.";
				}
				return "Initilization of component "+componentName+" is initiated.";
			} else {
				return "No TSIM component exist with component name - " + componentName + ".";
			}

		} else {
			return "Component name is Empty.";
		}
	}

	/**
	 * Edits every RollingFileAppender of the first logger whose name matches case-insensitively;
	 * other appender types, and rolling or triggering policies of other kinds, are skipped without
	 * any message.
	 */
	private Object handleEditLogger(String loggerName, String maxFileSize, String backupFiles) {
		LoggerContext context;
		String response = "";
		boolean isFound = false;
		context = (LoggerContext) LoggerFactory.getILoggerFactory();
		if (loggerName != null) {
			List<Logger> loggerList = context.getLoggerList();
			for (Logger log : loggerList) {
				if (loggerName.equalsIgnoreCase(log.getName())) {
					Iterator<Appender<ILoggingEvent>> appenders = log.iteratorForAppenders();
					while (appenders.hasNext()) {
						Object next = appenders.next();
						RollingFileAppender<?> rollingFileAppender = null;
						if (next instanceof RollingFileAppender) {
							rollingFileAppender = (RollingFileAppender) next;
							if (backupFiles != null) {
								try {
									// A non-numeric backupFiles returns at once, but changes
									// already made to earlier appenders of the same logger stay
									// applied.
									int maxIndex = Integer.parseInt(backupFiles);
									RollingPolicy rollingPolicy = rollingFileAppender.getRollingPolicy();
									if (rollingPolicy instanceof FixedWindowRollingPolicy) {
										FixedWindowRollingPolicy fwrp = (FixedWindowRollingPolicy) rollingPolicy;
										// getMaxIndex is read before setMaxIndex, so the message
										// shows the old value, e.g. changing 3 to 5 gives "The
										// back files count is changed to 5 from 3.".
										response += "The back files count is changed to " + maxIndex + " from " + fwrp.getMaxIndex()
												+ ".";

										fwrp.setMaxIndex(maxIndex);

									}
								} catch (NumberFormatException e) {
									return "The number passed to bachupFiles is Invalid.";
								}
							}
							if (maxFileSize != null) {
								TriggeringPolicy<?> triggeringPolicy = rollingFileAppender.getTriggeringPolicy();
								if (triggeringPolicy instanceof SizeBasedTriggeringPolicy) {
									SizeBasedTriggeringPolicy<?> sbtp = (SizeBasedTriggeringPolicy) triggeringPolicy;
									response += "\n The File Size is changed to '" + maxFileSize + "' from " + sbtp.getMaxFileSize()
											+ ".";
									sbtp.setMaxFileSize(maxFileSize);
								}
							}
						}
					}
					// A matching logger counts as found even if no appender changed, in which case
					// the reply is an empty string.
					isFound = true;
					break;
				}

			}
		}

		if (!isFound) {
			response = "Inavlid Logger Name " + loggerName + " .";
		}

		return response;

	}

	/**
	 * Only "on", in any case, selects DEBUG; every other value sets INFO. With a logger name only
	 * the first case-insensitive match changes; without one every logger in the context gets the
	 * level, e.g. debug "ON" with no name sets all to DEBUG and replies "Enabled logging".
	 */
	private Object handleDebug(String debugLevel, String loggerName) {
		Level level = Level.INFO;
		String response = "Disabled logging";
		if ("on".equalsIgnoreCase(debugLevel)) {
			level = Level.DEBUG;
			response = "Enabled logging";
		}

		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

		if (loggerName != null) {
			boolean isUpdate = false;
			List<Logger> loggerList = context.getLoggerList();
			for (Logger log : loggerList) {
				if (loggerName.equalsIgnoreCase(log.getName())) {
					log.setLevel(level);
					isUpdate = true;
					break;
				}
			}
			if (isUpdate) {
				response += " for " + loggerName + " .";
			} else {
				response = "Inavlid Logger Name " + loggerName + " .";
			}
			return response;
		}

		List<Logger> loggerList = context.getLoggerList();
		for (Logger log : loggerList) {
			log.setLevel(level);
		}
		return response;
	}

	/**
	 * Builds one LoggerData per RollingFileAppender per logger, so a logger with two rolling
	 * appenders appears twice and loggers without one are absent. Level is filled only when set on
	 * that logger itself, since logback returns null for an inherited level.
	 */
	private Object getLoggers() {
		List<LoggerData> returnData = new ArrayList<>();
		try {

			LoggerContext context = null;
			List<Logger> loggerList = null;
			Iterator<Appender<ILoggingEvent>> appenders;
			Object next;
			LoggerData data;
			RollingPolicy rollingPolicy;
			TriggeringPolicy<?> triggeringPolicy;
			SizeBasedTriggeringPolicy sbtp;
			FixedWindowRollingPolicy fwrp;

			RollingFileAppender<?>  rollingFileAppender = null;
			context = (LoggerContext) LoggerFactory.getILoggerFactory();
			loggerList = context.getLoggerList();
			for (Logger log : loggerList) {
				appenders = log.iteratorForAppenders();
				while (appenders.hasNext()) {
					next = appenders.next();
					if (next instanceof RollingFileAppender) {
						data = new LoggerData();
						if (log.getLevel() != null) {
							data.setLevel(log.getLevel().levelStr);
						}
						data.setName(log.getName());
						rollingFileAppender = (RollingFileAppender) next;
						rollingPolicy = rollingFileAppender.getRollingPolicy();
						if (rollingPolicy instanceof FixedWindowRollingPolicy) {
							fwrp = (FixedWindowRollingPolicy) rollingPolicy;
							data.setNumberOfFile(fwrp.getMaxIndex());
						}
						triggeringPolicy = rollingFileAppender.getTriggeringPolicy();
						if (triggeringPolicy instanceof SizeBasedTriggeringPolicy) {
							sbtp = (SizeBasedTriggeringPolicy) triggeringPolicy;
							data.setMaxFileSize(sbtp.getMaxFileSize());
						}
						data.setFileName(rollingFileAppender.getFile());
						returnData.add(data);
					}
				}
			}

			LOGGER.info(returnData.toString());
		} catch (Exception t) {
			// Any exception is logged and the entries gathered so far are still returned.
			LOGGER.error("", t);
		}
		return returnData;
	}

	@Override
	public Object dbCommandHandler() throws RESTInvocationException {
		// The fixed reply is sent whenever reScheduleDBBakup returns normally.
		DataBaseBackup.getInstance().reScheduleDBBakup();
		return "Successfully re-scheduled the database backup.";
	}

}
