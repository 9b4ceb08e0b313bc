/*
 * Applies add, update and delete deltas for one provider-reported device instance (an MO) to the
 * server's merged device records. The constructor fixes the MO and task type, and process checks
 * that the owning component is not being deleted, then dispatches on the task type. Adds and
 * updates go through processDeltaChanges, which either merges the MO into a Device found in the
 * device cache or creates one through addDevice, with updateDevcieDeatils filling type, category
 * and parent. Two static caches are shared by all task instances: MOs keyed by TSMOKey, and
 * Devices keyed by a lower-cased DNS name or a display-name-plus-server fallback. A missing parent
 * device surfaces as TSDeviceParentNotFoundException, which process turns into a RESCHEDULE
 * result.
 */
package com.zaldetra.truesight.platform.etl.device.task;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.im.AttributeKey;
import com.zaldetra.truesight.api.dto.im.AttributeMeta;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.exceptions.TSDeviceCreateException;
import com.zaldetra.truesight.api.exceptions.TSDeviceParentNotFoundException;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.extended.instance.MODao;
import com.zaldetra.truesight.api.extended.meta.MetaDao;
import com.zaldetra.truesight.api.listener.NotificationManager;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.api.util.DeviceCategory;
import com.zaldetra.truesight.api.util.DeviceType;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.infinispan.Cache;

public class TSIMDeviceCRUDTask extends TSTask {

	@Override
	public short getDelayBetweenExecutions() {
		// 32 * 1000 = 32000, which still fits the short return type, whose maximum is 32767.
		return 32*1000;
	};
	
	private MO mo;
	private String taskType;
	/**
	 * Built by the constructor from server ID and MO instance ID and returned as the task group
	 * key.
	 */
	private String key = null;
	/**
	 * Devices keyed by lower-cased DNS name, or by lower-cased display name plus "_" plus server
	 * ID when the MO's DNS name is blank.
	 */
	private static Cache<String, Device> devCache = null;
	
	/**
	 * Last accepted MO per TSMOKey; DEV_ADD and DEV_UPDATE use it to tell new instances from known
	 * ones and to compare modified times.
	 */
	private static Cache<TSMOKey, MO> instanceCache = null;
	
	private static final String DEVICETYPE = "DEVICETYPE";
	private static final String PARENTHOSTID = "PARENTHOSTID";
	/**
	 * The category attribute is looked up under the meta name TYPEID.
	 */
	private static final String CATEGORYID = "TYPEID";
	
	private static final Log LOGGER;
	
	static {
		LOGGER = LogManager.getInstance().getLogger("TsimAudit");
		// Both caches are resolved once when the class loads; if the manager has no cache of that
		// name the field stays null.
		Optional<Cache<?, ?>> devCacheOptional = CachesManager.getInstance()
		.getCache("DEVICES_CACHE");
		if (devCacheOptional.isPresent()) {
			devCache = (Cache<String, Device>)devCacheOptional.get();
		}
		Optional<Cache<?, ?>> instanceCacheOptional = CachesManager.getInstance().getCache("INSTANCE_CACHE");
		if(instanceCacheOptional.isPresent())
			instanceCache = (Cache<TSMOKey, MO>)instanceCacheOptional.get();
		
	}
	
	public TSIMDeviceCRUDTask(MO mo, String taskType) {
		this.mo = mo;
		this.taskType = taskType;
		
		// For example server ID 7 and instance ID 42 give "7 42", so all tasks for one instance on
		// one server share a group key.
		this.key = this.mo.getTsmoKey().getServerID()+" "+this.mo.getTsmoKey().getMoKey().getMOInstId();
		LOGGER.debug(()-> "Device CRUD task created and task key:"+this.key);
		
	}

	@Override
	public RESULT process(Map<String, Object> queueDataMap) {

		LOGGER.debug(() ->"Device:" + this.mo + "  \t task:" + this.taskType);
		try{
			// Without a key or a task type nothing is done and the method falls through to
			// SUCCESS.
			if(null != this.mo.getTsmoKey() && null != this.taskType){
				RESULT result = RESULT.SUCCESS;
				LOGGER.debug(()->"Device Key:"+mo.getTsmoKey());
				// Deltas from a missing component, or from one whose status is
				// INITIALIZING_DELETE, DELETE_ERROR or DELETED, are dropped with a SUCCESS result.
				Optional <IComponentType> dpOpt = ComponentsDAO.getComponentById(this.mo.getTsmoKey().getServerID());
					if(dpOpt.isPresent()) {
					IComponentType dp = dpOpt.get();
					if( null != dp &&
							!Component.ConnectionStatus.INITIALIZING_DELETE.equals(dp.getConnectionStatus()) &&
							!Component.ConnectionStatus.DELETE_ERROR.equals(dp.getConnectionStatus()) &&
							!Component.ConnectionStatus.DELETED.equals(dp.getConnectionStatus())
						) {
						
						// A task type other than the three cases below matches nothing and also
						// returns SUCCESS.
						switch (taskType) {
						
							case "DEV_ADD":
								//Device add
								if(null == instanceCache.get(this.mo.getTsmoKey())){
									// Caching before processDeltaChanges means a rescheduled retry
									// of this add finds its own MO here and falls through to
									// DEV_UPDATE, where its equal modified time passes the check.
									instanceCache.put(this.mo.getTsmoKey(), this.mo);
									boolean proStatus = this.processDeltaChanges(this.mo, dp);
									if(proStatus){
										LOGGER.debug(()-> "Added device mo "+this.mo.getTsmoKey()+" successfully");
									}
									break;
								}else{
									LOGGER.debug(()-> "Device "+this.mo.getTsmoKey()+" already existed / rescheduled.");
								}
								// an already known device is handled as an update
								
							case "DEV_UPDATE":
								MO oldMo = instanceCache.get(this.mo.getTsmoKey());
								// An update applies only to a known instance and only if it is not
								// older than the cached MO; a modified time of 0 always passes.
								// For example, with 100 cached, an incoming 90 is ignored while
								// 100 or 0 is applied.
								if(null != oldMo && (oldMo.getModifiedTime()<=this.mo.getModifiedTime() || this.mo.getModifiedTime()==0)){
									instanceCache.put(this.mo.getTsmoKey(), this.mo);
									this.processDeltaChanges(this.mo, dp);
									LOGGER.debug(()-> "Updated device "+this.mo.getTsmoKey()+" successfully");
									
								}
								break;
								
							case "DEV_DELETE":
								
								TSMOKey tsMOKey = this.mo.getTsmoKey();
								
								if(null != tsMOKey && !tsMOKey.isNull()){
									// The cache key is chosen as in processDeltaChanges and
									// addDevice: the DNS name when non-blank, else display name
									// plus "_" plus server ID, so "WebHost" on server 5 gives
									// "webhost_5".
									Object dnsName = ( this.mo.getAttrValues()!=null ? this.mo.getAttrValues().get(DEVICE_DNS_NAME_ATTR_KEY) : null);
									if(null != dnsName){
										
										Device device = null;
										if(dnsName.toString().trim().length() > 0) {
											device = devCache.get(dnsName.toString().toLowerCase());
										}
										else {
											device = devCache.get( this.mo.getDisplayName().toLowerCase() + "_" + dp.getServerID() );
										}
										
										if(null != device){
											LOGGER.info("Device found in cache "+device);
											LOGGER.debug(()-> "Notify notification manager for delete of device " +
											"with dns name '"+dnsName+"' and tsMoKey '"+tsMOKey.toString()+"'");
											// The delete notification is sent for any device
											// found, whether or not this key is still in its
											// association list.
											NotificationManager.getInstance().deviceDeleted(device, tsMOKey);
											
											CopyOnWriteArrayList<TSMOKey> devMOKeys = device.getAssocDeviceMOKeys();
											// A device can be shared by MOs from several
											// providers; it leaves the DAO and the cache only when
											// its last association goes, otherwise only this
											// provider's tenant details are deleted and the
											// shorter list is cached.
											if(null != devMOKeys && devMOKeys.contains(tsMOKey)) {
												devMOKeys.remove(tsMOKey);
												LOGGER.info("Removed device "+this.mo.getTsmoKey()+" relation with TSPS device");
												if(devMOKeys.size() == 0) {
													LOGGER.info("Deleting device "+this.mo.getTsmoKey()+" from server "+device);
													DevicesDao.getInstance().deleteDevice(device.getDeviceID());
													devCache.remove(device.getDnsName().toLowerCase()); 
												} else {
													device.setAssocDeviceMOKeys(devMOKeys);
													//delete  detail in device tenant
													DevicesDao.getInstance().deleteTenantDetails(device, dp.getServerID());
													devCache.put(device.getDnsName().toLowerCase(), device);
												}
											}
										} else {
											LOGGER.debug(()-> "No matching device with dns name '"+dnsName+"' in device cache");
										}
 									} else {
 										LOGGER.debug(()-> "Device DNS name is null");
 									}
									
									// The instance entry is dropped even when no DNS name or
									// matching device was found.
									instanceCache.remove(tsMOKey);
								}
								
								break;
						}
									
					}else{
						
						LOGGER.debug(()->"Data provider status is "+dp.getConnectionStatus());
						LOGGER.debug(()->"Dropping device delta message for "+ this.mo.getTsmoKey());
						
					}
					
				} else{
					LOGGER.debug(()->"Data Provider is not existed with id "+this.mo.getTsmoKey().getServerID());
				}
				
				return result;
			}
		
		} catch(TSDeviceParentNotFoundException ex) {
			
			LOGGER.info(ex.getErrorMessage());
			
			// A missing parent device becomes RESCHEDULE so the delta is retried later.
			return TSTask.RESULT.RESCHEDULE;
		}
		
		
		return RESULT.SUCCESS;
	}

	@Override
	public String getTaskGroupKey() {
		return this.key;
	}

	/**
	 * Merges one MO into the Device it maps to, or creates that Device. Returns false only when
	 * creation fails for a reason other than a missing parent, which is rethrown to process; an MO
	 * without a DNS name attribute is skipped and still returns true.
	 */
	private boolean processDeltaChanges(MO mo, IComponentType dp) throws TSDeviceParentNotFoundException{
		Object dnsName = ( mo.getAttrValues()!=null ? mo.getAttrValues().get(DEVICE_DNS_NAME_ATTR_KEY) : null );

		if(null != dnsName){

			Device device = null;
			if(dnsName.toString().trim().length() > 0) {
				device = devCache.get(dnsName.toString().toLowerCase());
			}
			else {
				device = devCache.get( mo.getDisplayName().toLowerCase() + "_" + dp.getServerID() );
			}
			
			// Stays 0 when the MO has no value or a non-numeric one.
			int mfdStatus = 0 ;
			if(device != null ) {
				if(mo.getAttrValues() != null ) {
					try {
						String mfdStr = (String)mo.getAttrValues().get(DEVICE_MFD_ATTR_KEY);
						if(mfdStr != null )
							mfdStatus = Integer.parseInt(mfdStr) ;
					}catch (NumberFormatException nfe) {
						LOGGER.error("BMC_TS-PL000029E");	
					}
				}
				//update the existing device
				CopyOnWriteArrayList<TSMOKey> assocDevMOKeys = device.getAssocDeviceMOKeys();
				// The MO is already associated with this device, so the device's status changes
				// only on a transition of the incoming value.
				if(assocDevMOKeys != null && assocDevMOKeys.size() !=0 && assocDevMOKeys.contains(mo.getTsmoKey()))
				{
					// 1 to 0: a single 0 from any associated MO clears the status and its
					// timestamp.
					if(device.getMfdStatus() == 1 && mfdStatus == 0)
					{
						// let the latest 0 come
						device.setMfdStatus(0);
						device.setMfdTimestamp(0);
					}
					else if(device.getMfdStatus() == 0 && mfdStatus == 1)
					{
						// 0 to 1: the status is set with the current time in seconds, then
						// rechecked against each associated MO found through MODao. The first
						// value other than 1 clears it and ends the loop, a non-numeric value
						// clears it but the loop goes on, and MOs with no value or absent from
						// MODao are skipped.
						device.setMfdStatus(1);
						device.setMfdTimestamp((int)(System.currentTimeMillis()/1000));
							//loop through all IM mos
							for(TSMOKey devMOKey: assocDevMOKeys)
							{
							Optional<MO> devMOOpt = MODao.getInstance().getMO("", devMOKey);
							
							
							if(devMOOpt.isPresent())
							{
								MO devMO = devMOOpt.get(); 
								try {
									String mfdStr = (String)devMO.getAttrValues().get(DEVICE_MFD_ATTR_KEY);
									if(mfdStr != null )
									{
										mfdStatus = Integer.parseInt(mfdStr) ;
										if(device.getMfdStatus() == 1 && mfdStatus == 1)
										{
											device.setMfdStatus(1);
											device.setMfdTimestamp((int)(System.currentTimeMillis()/1000));
										}
										else 
										{
											device.setMfdStatus(0);
											device.setMfdTimestamp(0);
											break;
										}
									}
								}catch (NumberFormatException nfe) 
								{
									device.setMfdStatus(0);
									device.setMfdTimestamp(0);
									//corrupted delta data
									LOGGER.error("BMC_TS-PL000029E");	
									
								}
							}
						}
					}
					
					// The device is written to the DAO here only if its display name differs from
					// the MO's, ignoring case; otherwise the refreshed details go only into the
					// cache.
					device = updateDevcieDeatils(mo,device);
					if(device.getDeviceDisplayName() != null && !(device.getDeviceDisplayName().equalsIgnoreCase(mo.getDisplayName()))){
						device.setDeviceDisplayName(mo.getDisplayName()) ;
						DevicesDao.getInstance().updateDevice("TBD", device);
					}
					devCache.put(device.getDnsName().toLowerCase(),device);//Update Cache
				}
				else //new device is merge
				{
					//store the list of tenants in device table
					if(assocDevMOKeys != null && assocDevMOKeys.size() !=0)
					{
						//there is atleast one association, so based on the tenant check the owner
						
						String existingTenantDetails =  device.getTenantid();
						
						// For example tenants "t1,t2" with provider tenant "t3" give "t1,t2,t3",
						// while provider tenant "t2" leaves the list unchanged.
						if(null != existingTenantDetails && existingTenantDetails.trim().length() > 0){
							if(!Arrays.asList(existingTenantDetails.split(",")).contains(dp.getServerTenant())){
								// Tenants are kept as a comma-separated list, and the provider's
								// tenant is appended only when it is not already in the list.
								existingTenantDetails = existingTenantDetails +","+dp.getServerTenant() ;
								device.setTenantid(existingTenantDetails);
							}
						} else {
							device.setTenantid(dp.getServerTenant());
						}
						
					}else { //First MO merge
						// With no associations yet the status starts at 1, so the check below
						// reduces to the incoming value.
						device.setMfdStatus(1);
						device.setMfdTimestamp((int)(System.currentTimeMillis()/1000));
						device.setTenantid(dp.getServerTenant()) ;
						
					}
					device.addProviderDevice(mo.getTsmoKey());
					
					// The merged status is 1 only if both the device and the new MO report 1; a
					// device at 1 merging an MO at 0 becomes 0 with timestamp 0.
					if(device.getMfdStatus() == 1 && mfdStatus == 1)
					{
						device.setMfdStatus(1);
						device.setMfdTimestamp((int)(System.currentTimeMillis()/1000));
					}
					else 
					{
						device.setMfdStatus(0);
						device.setMfdTimestamp(0);
					}
							
					if(device.getDeviceDisplayName() != null && !(device.getDeviceDisplayName().equalsIgnoreCase(mo.getDisplayName()))){
							device.setDeviceDisplayName(mo.getDisplayName()) ;
					}
					device = updateDevcieDeatils(mo,device);
					// Unlike the associated-MO branch, a merge always persists the device.
					DevicesDao.getInstance().updateDevice("TBD", device);
					devCache.put(device.getDnsName().toLowerCase(),device);//update the cache
				}
			}else{
				try{
					device = addDevice(mo,dp);
					devCache.put(device.getDnsName().toLowerCase(),device);
				}catch(TSDeviceParentNotFoundException ex){
					// Rethrown so process returns RESCHEDULE rather than the general failure path
					// below.
					throw ex;
				}catch(TSDeviceCreateException ex){
					LOGGER.error("BMC_TS-PL000030E");	
					return Boolean.FALSE;
				}catch (Exception e) {
					LOGGER.error("BMC_TS-PL000030E",e);
					return Boolean.FALSE;
				}
			}
			if(device != null){
				TSMOKey tsMoKey = mo.getTsmoKey();
				
				// The added notification is sent after updates and merges too, not only for new
				// devices.
				NotificationManager.getInstance().deviceAdded(device, tsMoKey);
			}
		}
		return Boolean.TRUE;
		
	}
	
	/**
	 * Fills the device type and, when the new type is accepted, category and parent, reading MO
	 * attributes whose keys come from meta looked up by name on type key (server ID, 1). A missing
	 * or non-numeric type value makes parseInt throw NumberFormatException, which is logged and
	 * leaves the device as it was.
	 */
	private Device updateDevcieDeatils(MO mo,Device device) throws TSDeviceParentNotFoundException {

		try {
			Optional<AttributeMeta> optionalDeviceType = MetaDao.getInstance().getAttributeMeta("",
					new TSMOTypeKey(mo.getTsmoKey().getServerID(), 1),
					DEVICETYPE);
			if (optionalDeviceType.isPresent()) {
				Object devcieTypeId = mo.getAttrValues().get(optionalDeviceType.get().getKey());

				// update the device type
				
				Integer newDeviceTypeId = Integer.parseInt((String)devcieTypeId) ;
				
				DeviceType oldDeviceType = device.getDeviceType() ;
				DeviceType newDeviceType = getDeviceType(newDeviceTypeId) ;
				
				// Category and parent are refreshed only when the device has no type yet or
				// compare accepts the new one.
				if ((oldDeviceType == null) || (compare(oldDeviceType, newDeviceType) == 1)) {
					device.setDeviceType(newDeviceType);
	
					// update the category type
					Optional<AttributeMeta> categoryId = MetaDao.getInstance().getAttributeMeta("",
							new TSMOTypeKey(mo.getTsmoKey().getServerID(), 1),
							CATEGORYID);
		
					if (categoryId.isPresent()) {
						// The category attribute holds a TSMOKey whose instance ID is the category
						// ID.
						int moInstId = ((TSMOKey) mo.getAttrValues().get(categoryId.get().getKey())).getMoKey().getMOInstId();
						device.setCategory(getDeviceCategory(moInstId));
					}
		
					//Parenting of device
					Optional<AttributeMeta> parentHostId = MetaDao.getInstance().getAttributeMeta("",
							new TSMOTypeKey(mo.getTsmoKey().getServerID(), 1), PARENTHOSTID);
		
					if (parentHostId.isPresent()) {
						String tsimId = (String) mo.getAttrValues().get(parentHostId.get().getKey());
						// Blank, "0" and "-1" mean no parent, stored as parent ID 0.
						if(tsimId != null && tsimId.trim().length() !=0  && !(tsimId.trim().equals("0")) && !(tsimId.trim().equals("-1"))){
							
							// The parent is looked up as instance tsimId of MO type 1 on the same
							// server.
							Optional<Device> matchedParentDevice = DevicesDao.getInstance().getDevice(new TSMOKey(mo.getTsmoKey().getServerID(),new MOKey(1, Integer.valueOf(tsimId) )));
							
							if(!matchedParentDevice.isPresent()){
								// Until the task's reschedule limit is reached a missing parent
								// aborts the update so process reschedules; after that the device
								// keeps parent ID 0.
								if(!this.isAboutToExceedRescheduleAttempts()) {
									throw new TSDeviceParentNotFoundException(new StringBuilder("Unable to get parent, rescheduling task.[Parent Device ID:").append(tsimId).append(", ").append("Component ID:").append(mo.getTsmoKey().getServerID()).append(", Device Name:").append(device.getDeviceDisplayName()).append("]").toString());
								}
								LOGGER.info("Unable to get parent device, setting parent device id as zero for device [Component ID:" + mo.getTsmoKey().getServerID() + ", Device Name:" + device.getDeviceDisplayName() + "]");
								device.setParentHostId(0);
								
							}else{
								device.setParentHostId(matchedParentDevice.get().getDeviceID());
							}
		
						}
						else
						{
							device.setParentHostId(0);
						}
		
					}
				}
			}
		}catch (NumberFormatException e) {
			LOGGER.info(e.getMessage());
		}
		

		return device;
	}

	/**
	 * Returns 1, accepting the new type, when the old type is default, or when both share getType
	 * and the new hierarchy index is not lower; otherwise -1. For example old index 2 and new
	 * index 3 of one type give 1, new index 1 gives -1.
	 */
	private int compare(DeviceType oldDeviceType, DeviceType newDeviceType) {
		int returnValue = -1 ;
		if(oldDeviceType.isDefault() ||  ((oldDeviceType.getType() == newDeviceType.getType()) && (newDeviceType.getHierarchyIndex() >= oldDeviceType.getHierarchyIndex())))
			returnValue = 1 ;
		return returnValue;
	}
	
	/**
	 * findFirst keeps encounter order even on a parallel stream, so the first enum constant with
	 * the ID wins; unknown IDs map to SERVER.
	 */
	private DeviceCategory getDeviceCategory(int categoryId){
		Optional<DeviceCategory> matchedDataCategory = Arrays.asList(DeviceCategory.values()).parallelStream().filter(deviceCategory -> deviceCategory.getCategoryId() == categoryId ).findFirst();
		return matchedDataCategory.orElse(DeviceCategory.SERVER);
	}
	
	/**
	 * Same lookup as getDeviceCategory; unknown type IDs map to DEFAULT.
	 */
	private DeviceType getDeviceType(int deviceTypeID){
		Optional<DeviceType> matchedDataType = Arrays.asList(DeviceType.values()).parallelStream().filter(dataType -> dataType.getId() == deviceTypeID ).findFirst();
		return matchedDataType.orElse(DeviceType.DEFAULT);
	}
	
	/**
	 * Builds a new Device from the MO and stores it through the DAO. updateDevcieDeatils runs
	 * first on a device with no type, so its parent check can abort the add before anything is
	 * stored.
	 */
	private Device addDevice(MO mo, IComponentType dp) throws TSDeviceCreateException,TSDeviceParentNotFoundException{

		Device dev = new Device();

		// add devcie type
		dev = this.updateDevcieDeatils(mo, dev);

		// add device
		dev.setCreateTime(mo.getCreationTime());
		if(mo.getAttrValues().get(DEVICE_DESCRIPTION_ATTR_KEY) != null) dev.setDeviceDescription(mo.getAttrValues().get(DEVICE_DESCRIPTION_ATTR_KEY).toString());
		dev.setDeviceDisplayName(mo.getDisplayName());
		
		Object deviceDNSName = mo.getAttrValues().get(DEVICE_DNS_NAME_ATTR_KEY);
		if(null != deviceDNSName && deviceDNSName.toString().trim().length() > 0) {
			dev.setDnsName(deviceDNSName.toString());
		}
		else {
			// This fallback DNS name matches the key the other methods use to find the device in
			// the cache.
			dev.setDnsName(mo.getDisplayName().toLowerCase() + "_" + dp.getServerID());
		}
		
		if(mo.getAttrValues().get(DEVICE_IP_ATTR_KEY) != null) dev.setIpAddress(mo.getAttrValues().get(DEVICE_IP_ATTR_KEY).toString());

		dev.setFavourite(Boolean.FALSE);
		dev.addProviderDevice(mo.getTsmoKey());
		dev.setTenantid(dp.getServerTenant());
		dev.setLastModifiedTime(mo.getModifiedTime());
		
		// A non-numeric value is logged and stored as 0.
		int mfdStatus = 0 ;
		try {
			String mfdStr = (String)mo.getAttrValues().get(DEVICE_MFD_ATTR_KEY);
			if(mfdStr != null )
				mfdStatus = Integer.parseInt(mfdStr) ;
		}catch (NumberFormatException nfe) {
			LOGGER.error("BMC_TS-PL000029E");	
		}
		
		dev.setMfdStatus(mfdStatus);
	
		int deviceID = DevicesDao.getInstance().addDevice("TBD", dev);
		// The DAO signals failure with -1, reported as TSDeviceCreateException so
		// processDeltaChanges returns false.
		if(deviceID == -1 ){
			throw new TSDeviceCreateException("Data provider id:" + mo.getTsmoKey().getServerID() + "  Device ID:" + mo.getTsmoKey().getMoKey().getMOInstId());
		} else {
			dev.setDeviceID(deviceID); //for notification
		}

		return dev;
	}
	
	@Override
	public String toString() {
		return this.getClass().getName()+" -> "+this.taskType+",  Key -> "+this.key;
	}
	
	/**
	 * Delegates to the base task's reschedule-limit check.
	 */
	private boolean isAboutToExceedRescheduleAttempts() {
		return this.hasExceededRescheduleAttempts();
	}
	
	/**
	 * Keys under which the MO's attribute map holds the DNS name, IP address, description and MFD
	 * status values read above.
	 */
	private static final AttributeKey DEVICE_DNS_NAME_ATTR_KEY = new AttributeKey(446);
	private static final AttributeKey DEVICE_IP_ATTR_KEY = new AttributeKey(188);
	private static final AttributeKey DEVICE_DESCRIPTION_ATTR_KEY = new AttributeKey(439);
	private static final AttributeKey DEVICE_MFD_ATTR_KEY = new AttributeKey(465);

}
