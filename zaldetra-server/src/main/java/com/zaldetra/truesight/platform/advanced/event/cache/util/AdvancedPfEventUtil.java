/*
 * Builds the parent identifier for an incoming event and makes sure the parent lookup holds a
 * matching entry, filled with device, group, application and service keys from
 * ContainerLookupCache. prepareAndGetParentID is the main path: it builds an ID from the provider
 * ID plus attributes chosen by event class, fetches the stored entry, and inserts a fresh
 * EsEventParentDTO when none exists, when its mc_smc_id differs, or when a special-class event
 * carries applications the entry lacks. prepareAndGetSHMParentID is a lighter variant keyed by
 * provider and host only, checked against a static concurrent map. getAutoSyncAppsAssocToDev feeds
 * device-level auto-sync applications into the main path, and getEventDestForProvider resolves a
 * provider's event destination to a TSIM server ID.
 */
package com.zaldetra.truesight.platform.advanced.event.cache.util;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.advanced.event.cache.dto.EsEventParentDTO;
import com.zaldetra.truesight.api.advanced.event.cache.util.AdvancedCoreEventUtil;
import com.zaldetra.truesight.api.dto.TSEvent;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.lookup.ContainerKeys;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.advanced.event.cache.EsParentLookUpImpl;
import com.zaldetra.truesight.platform.advanced.event.cache.EsParentLookUpUtil;
import com.zaldetra.truesight.platform.etl.component.management.types.APMComponent;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdvancedPfEventUtil {
    private final static Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
    /**
     * Holds SHM parent entries keyed by parent ID; prepareAndGetSHMParentID skips insertion only
     * when this map already has a value for the ID, and the map is passed to
     * EsParentLookUpUtil.insertParentIntoES with each new entry.
     */
    private static final Map<String, EsEventParentDTO> smeParentIdToEntityMap = new ConcurrentHashMap<>();

    /**
     * Returns the parent ID for the event and, as a side effect, may create or refresh that parent
     * in EsParentLookUpImpl; the returned ID is the same whether or not an insert happened.
     */
    public static String prepareAndGetParentID(int dataProviderID, TSEvent tsevent){
        
        String motypeID="",instID = "";  
        StringBuilder parentIdSb = new StringBuilder();
        // Every ID starts with the provider ID, except ITDA events with an app_ID, which reset the
        // builder below; for example provider 5, host "web1", class id "12" and instance "34" give
        // "5web11234".
        parentIdSb.append(dataProviderID+"");
        
        String mc_smc_id = (tsevent.getAttributeStringValue("mc_smc_id"));
        String deviceDNSName = tsevent.getAttributeStringValue("mc_host");
        String mc_smc_id_orig = "";
        Set<String> applicationSetForSplClass = new HashSet<>();
        String apm_node_id = null;
        boolean eventOfSpecialClass = false;
        String appDBId = null;
        String eve_class = tsevent.getAttributeStringValue("CLASS");
        // APM events are keyed by node and/or application: an empty application id with a node id
        // gives "APMNODEID"+node, an empty node id gives the application id, and both present
        // gives application id followed by node id.
        if("APM_Event_v2".equals(eve_class)){
            apm_node_id = tsevent.getAttributeStringValue("apm_nodeID");
            String apm_app_id = tsevent.getAttributeStringValue("apm_application_id");
            if(apm_app_id != null && apm_app_id.trim().length() == 0){
                if(apm_node_id != null && apm_node_id.trim().length() > 0){
                    parentIdSb.append("APMNODEID" +apm_node_id);
                    // With no application id, the applications come from every app the cache
                    // associates with this APM node for the provider.
                    Set<String> appsForApmNodeId = ContainerLookupCache.getAppKeys(dataProviderID + "", null, apm_node_id);
                    if(null != appsForApmNodeId){
                        applicationSetForSplClass.addAll(appsForApmNodeId);
                    }else if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Apps for APMNodeId is null : " + apm_node_id);
                    }
                }        		
            }else if(apm_node_id != null && apm_node_id.trim().length() == 0){
                //apm_node_id is empty
                apm_node_id = null;
                // apm_node_id was set to null above, so the entry built later stores no APM node
                // for this case.
                if(apm_app_id != null && apm_app_id.trim().length() > 0){
                    parentIdSb.append(apm_app_id);
                    String apm_app_DB_id = ContainerLookupCache.getAusyncAppDbId(dataProviderID+"", apm_app_id);
                    if(apm_app_DB_id != null && apm_app_DB_id.length() > 0){
                        appDBId = apm_app_DB_id;
                        applicationSetForSplClass.add(apm_app_DB_id);
                    }        	    		
                }    		
            }else if(apm_app_id != null && apm_node_id != null){
                parentIdSb.append(apm_app_id);
                parentIdSb.append(apm_node_id);
                String apm_app_DB_id = ContainerLookupCache.getAusyncAppDbId(dataProviderID+"", apm_app_id);
                if(apm_app_DB_id != null && apm_app_DB_id.trim().length() > 0){
                    appDBId = apm_app_DB_id;
                    applicationSetForSplClass.add(apm_app_DB_id);
                }else if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Application DBId is null for APPID : " + apm_app_id);
                }        		    		
            }
            // Special-class events take their applications only from the event attributes; the
            // device and instance app keys and the service lookup are skipped for them further
            // down.
            eventOfSpecialClass = true;
        }else if("ITDA_Event".equals(eve_class)){
	        String app_id = tsevent.getAttributeStringValue("app_ID");
	        if(null != app_id){
	            //reset as we need only app_ID
	            parentIdSb = new StringBuilder();
	            parentIdSb.append("ITDA"+app_id);
	            applicationSetForSplClass.add(app_id);
	            appDBId = app_id;
	        }
	        eventOfSpecialClass = true;
        }else{
            // For ordinary events mc_smc_id is trimmed, kept unconverted in mc_smc_id_orig for the
            // CI service lookup, and converted to its ES form for the ID and the stored entry.
            if (mc_smc_id == null)
                mc_smc_id = "";
            else{
                mc_smc_id = mc_smc_id.trim();
                mc_smc_id_orig = mc_smc_id;
                mc_smc_id = AdvancedCoreEventUtil.convertMcudidToEsID(mc_smc_id);                	
            }
            if (deviceDNSName != null && deviceDNSName.trim().length() > 0){
                parentIdSb.append(deviceDNSName);
                motypeID = tsevent.getAttributeStringValue("pn_object_class_id");
                // "0" and "-1" count as no object class; only a real class id lets the instance id
                // be appended, and only then is mc_smc_id left out of the ID.
                if(motypeID != null && motypeID.trim().length() > 0 && !motypeID.equals("0") && !motypeID.equals("-1")){
                        parentIdSb.append(motypeID);
                        instID = tsevent.getAttributeStringValue("pn_object_id");
                        if( (instID != null) && (instID.trim().length() > 0) && (!instID.equals("0")) && (!instID.equals("-1")) ){                        	
                            parentIdSb.append(instID);
                        }
                }
                else{
                    if((mc_smc_id != null) && (!mc_smc_id.trim().isEmpty()) ){
                        parentIdSb.append(mc_smc_id);
                    }
                }
            }       
            else if((mc_smc_id != null) && (!mc_smc_id.trim().isEmpty()) ){
                parentIdSb.append(mc_smc_id);
            }
        }
        String parentID = parentIdSb.toString() ;

        EsParentLookUp plookup = EsParentLookUpImpl.getInstance();
        EsEventParentDTO parent = plookup.getParentEntry(parentID);
        
        boolean isParentExists = (parent != null);
        // Objects.equals makes a null mc_smc_id on either side compare safely; a changed mc_smc_id
        // on the same parent ID forces the entry to be rebuilt.
        if(!isParentExists || (isParentExists && !Objects.equals(mc_smc_id, parent.getMcUdID())) ||
				//re-insert the parent when it does not yet hold all applications of a special class event
				(isParentExists && eventOfSpecialClass && !isAppsInParent(parent, applicationSetForSplClass))){
            EsEventParentDTO esevedto = new EsEventParentDTO();        
            esevedto.setParentID(parentID);
            esevedto.setDpID(dataProviderID+"");
            if(appDBId != null){
                esevedto.setAppDBId(appDBId);
            }
            Set<String> appKeyS = new HashSet<String>();
            if (deviceDNSName != null && deviceDNSName.trim().length() > 0){
                esevedto.setDeviceID(deviceDNSName);
                // Host-level groups always go into the union; host-level apps are added only for
                // ordinary events.
                ContainerKeys containerDeviceKey = ContainerLookupCache.getContainerKeysForHost(deviceDNSName);
                Set<String> grpS = new HashSet<String>();
                if(containerDeviceKey != null){
                    Set<GroupKey> grpKey = containerDeviceKey.getGroupKeys();
                    if(grpKey != null){
                        grpS.addAll(AdvancedCoreEventUtil.getGrpKeysForES(grpKey));    				
                    }      
                    if(!eventOfSpecialClass){
	                    Set<String> appKeyInDevS = containerDeviceKey.getAppKeys();
	                    if(null != appKeyInDevS){
	                    		appKeyS.addAll(appKeyInDevS);
	                	}
                    }
                }
                //**********************************************
                // fetch any autosync apps cached for devices
                    appKeyS.addAll(AdvancedPfEventUtil.getAutoSyncAppsAssocToDev(deviceDNSName));
                //**********************************************
                ContainerKeys containerInstKey = ContainerLookupCache.getContainerKeysForInst(dataProviderID+"+"+motypeID+" "+ instID);
                // grpDirectS keeps only the groups attached directly to the instance, while grpS
                // is the union of host and instance groups; the instance key has the form
                // provider+"+"+class+" "+instance, for example "5+12 34".
                Set<String> grpDirectS = new HashSet<String>();
                if(containerInstKey != null){
                    Set<GroupKey> grpKey = containerInstKey.getGroupKeys();
                    Set<String> appKeyInInstS = containerInstKey.getAppKeys();
                    if(grpKey != null){
                        Set<String> instgrpset = AdvancedCoreEventUtil.getGrpKeysForES(grpKey);                		 
                        grpS.addAll(instgrpset);  
                        grpDirectS = instgrpset;
                    }      
                    if(!eventOfSpecialClass && null != appKeyInInstS){
                    		appKeyS.addAll(appKeyInInstS);
                	}
                }       
                esevedto.setGroups(grpS);
                esevedto.setGroupdirect(grpDirectS);
                // instID is only read when a valid class id exists, so class and instance are
                // stored together or not at all.
                if(instID != null && instID.trim().length() > 0){
                    esevedto.setMotypeID(motypeID);
                    esevedto.setMoinstID(instID);
                }        	
            }
            if(eventOfSpecialClass){
            		esevedto.setApplications(applicationSetForSplClass);
                esevedto.setApmAppNodeId(apm_node_id);
            }else{
                esevedto.setApplications(appKeyS);
            }
            esevedto.setMcUdID(mc_smc_id);
            if(!eventOfSpecialClass){
                    // The CI key uses the trimmed but unconverted mc_smc_id, which is an empty
                    // string when the event had none.
                    CIKey ciKey = new CIKey(mc_smc_id_orig,dataProviderID);
                    List<CIKey> servicesInCache = ContainerLookupCache.getServicesAssociatedToCI(ciKey);
                    if(servicesInCache != null && LOGGER.isDebugEnabled()){
                            LOGGER.debug("For mc_smc_id : " + mc_smc_id + " ,Services going to be added to event_parent : " + servicesInCache + " ,size : " + servicesInCache.size());
                    }
                // servicesInCache may be null here when the cache has no services for the CI.
                esevedto.setServices(AdvancedCoreEventUtil.getServiceKeysForES(servicesInCache));
            }
            
            plookup.insertParent(esevedto);
        }
        return parentID;
    }
    
  /**
   * The SHM parent ID is the provider ID followed by the host name, for example 5 and "db1" give
   * "5db1"; a missing host is concatenated as "null".
   */
  public static String prepareAndGetSHMParentID(int dataProviderID, TSEvent tsevent) {

    String deviceID = tsevent.getAttributeStringValue("mc_host");
    String parentID = dataProviderID + deviceID;

    // Any failure while checking or inserting is printed and swallowed, so the ID is still
    // returned.
    try {
      EsEventParentDTO parent = smeParentIdToEntityMap.get(parentID);
      boolean isParentExists = parent != null;

      if (!isParentExists) {
        EsEventParentDTO esevedto = new EsEventParentDTO();
        esevedto.setParentID(parentID);
        esevedto.setDeviceID(deviceID);
        esevedto.setDpID(dataProviderID + "");
        esevedto.setMcUdID("");
        EsParentLookUpUtil.insertParentIntoES(esevedto, smeParentIdToEntityMap);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return parentID;
  }

	/**
	 * An empty or null application set needs nothing and counts as contained; a parent with no
	 * applications fails any non-empty set, which makes the caller re-insert it.
	 */
	private static boolean isAppsInParent(EsEventParentDTO parent,
			Set<String> apps) {
		if(apps == null || apps.isEmpty()){
			return true;
		}
		Set<String> parentApps = parent.getApplications();
		if(parentApps == null || parentApps.isEmpty()){
			return false;
		}
		return parentApps.containsAll(apps);
	}

  /**
   * Maps the device to its APM nodes through ApplicationUtil's cache, then to the apps of those
   * nodes; returns an empty set, never null, when the cache, the device entry or the apps are
   * missing.
   */
  public static Set<String> getAutoSyncAppsAssocToDev(String devDNSName) {
    Set<String> appsKey = new HashSet<String>();
    if (! ApplicationUtil.getDeviceToAPMNodesCache().isEmpty()) {

      Set<String> apmNodes = ApplicationUtil.getDeviceToAPMNodesCache().get(devDNSName);

      if ( apmNodes != null) {
        Set<String> autoSyncApps = ContainerLookupCache.getAppKeysForAPMNodes(apmNodes);
        if ( autoSyncApps != null && autoSyncApps.size() > 0) {
          appsKey.addAll(autoSyncApps);
        }
      }
    }
    return appsKey;
  }
  
  /**
   * Returns the server ID of the TSIM component named in an APM provider's "Event Destination"
   * attribute, or null when the provider is not an APM component, has no destination, or the
   * destination is not a TSIM component.
   */
  public static String getEventDestForProvider(String serverId) {
	  String cellDestServerId = null;
	  try {
		int providerId = Integer.parseInt(serverId);
		Optional<IComponentType> componentOpt = ComponentsDAO.getComponent(providerId);
			if (componentOpt.isPresent()) {
				IComponentType apmComponent = componentOpt.get();
				if(apmComponent instanceof APMComponent) {
					String eventDestination = apmComponent.getComponentAttributeValue("Event Destination");
					if(eventDestination != null) {
						int eventDestinationServerId = Integer.parseInt(eventDestination);
						Optional<IComponentType> eventDestComponentOpt = ComponentsDAO.getComponent(eventDestinationServerId);
						if (eventDestComponentOpt.isPresent() && eventDestComponentOpt.get() instanceof TSIMComponent) {
							TSIMComponent tsimCom = (TSIMComponent) eventDestComponentOpt.get();
							cellDestServerId =  tsimCom.getServerID()+"";
						}
					} 
				}
			}
	  } catch(NumberFormatException nfe) {
		  // Either serverId or the stored destination value failing to parse as an integer lands
		  // here and leaves the result null.
		  LOGGER.error("Exception while parsing AppVis provider component : "+serverId, nfe);
	  } catch (ComponentManagementException cme) {
		cme.printStackTrace();
	}
	
	  return cellDestServerId;
  }
    
}
