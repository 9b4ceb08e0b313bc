/*
 * Provides one shared entry point for slot order operations. Each call goes to a
 * SlotOrderPersistenceService built once in the constructor, and the result is logged. Reads for a
 * user and tenant fall back to the order stored under GLOBAL_USER and GLOBAL_TENANT. When the pair
 * has none, that global order is copied into a new order for the pair, so later reads find it
 * directly.
 */
package com.zaldetra.truesight.api.util.slotorder;

import com.zaldetra.truesight.api.dto.SlotOrder;
import com.zaldetra.truesight.api.util.slotorder.persistence.SlotOrderPersistenceService;
import com.zaldetra.truesight.api.util.slotorder.persistence.SlotOrderPersistenceServiceImpl;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

public class SlotOrderService {
	private static SlotOrderService instance = null;
	private SlotOrderPersistenceService service = null;
	public static final String INFRAAPP = "InfraApp";
	private static final Log LOGGER = LogManager.getInstance().getLogger(INFRAAPP);
	private static String GLOBAL_USER = "GLOBAL_USER";
	private static String GLOBAL_TENANT = "GLOBAL_TENANT";

	/**
	 * Use the getInstance method instead of calling the constructor
	 */
	private SlotOrderService() {
		service = new SlotOrderPersistenceServiceImpl();
	}

	/**
	 * Synchronized so that concurrent first calls cannot each build an instance; the instance is
	 * created on first use and reused by every later call.
	 */
	public static synchronized SlotOrderService getInstance() {
		if (instance == null) {
			instance = new SlotOrderService();
		}
		return instance;
	}

	public SlotOrder createSlotOrder(SlotOrder SlotOrderobj){
		LOGGER.debug("creating a new slotorder with object:" + SlotOrderobj);
		SlotOrder so = service.createSlotOrder(SlotOrderobj);
		LOGGER.debug("created a new slotorder with :" + so);;
		return so;
	}

	public SlotOrder getSlotOrder(Integer slotorderID){
		SlotOrder slotorderobj = service.getSlotOrder(slotorderID);
		LOGGER.debug("found slotorder " + slotorderobj);
		return slotorderobj;
	}

	public SlotOrder updateSlotOrder(SlotOrder slotorder){
		SlotOrder slotorderupd = service.updateSlotOrder(slotorder);
		LOGGER.debug("updated slotorder " + slotorderupd);
		return slotorderupd;

	}

	public void deleteSlotOrder(Integer slotorderid){
		service.deleteSlotOrder(slotorderid);
		LOGGER.debug("deleted slotorder:" + slotorderid);
	}

	public boolean deleteSlotOrdersForUserTenant(String username, String tenantname){
		return service.deleteSlotOrdersForUserTenant(username, tenantname);
	}	

	/**
	 * [NOTE -- will return a List but only one element ]
	 * @param username
	 * @param tenantname
	 * @return
	 */
	public List<SlotOrder> getSlotOrdersForUserTenant(String username, String tenantname){

		// Whichever branch runs below reloads the first order through getSlotOrder, which attaches
		// its details by a separate query.
		List lst = service.getSlotOrdersForUserTenant(username, tenantname);
		LOGGER.debug("found initial slot orders:" + lst);

		// If no slots are found for user-tenant, get or create slot orders for user-tenant using GLOBAL_USER and GLOBAL_TENANT
		if (lst == null || lst.size() == 0) 
		{
			lst = service.getSlotOrdersForUserTenant(GLOBAL_USER, GLOBAL_TENANT);
			LOGGER.debug("found global slot orders for user:" + lst);
			
			if (lst != null && lst.size() > 0) 
			{
				SlotOrder globalso = (SlotOrder)lst.get(0);
				globalso  = service.getSlotOrder(globalso.getSlotOrderID());
				globalso.setTenant_name(tenantname);
				globalso.setUser_name(username);
				// Clearing the id makes createSlotOrder insert a new order instead of changing the
				// global one. For example, a global order with id 5 and its details are saved
				// again under a newly generated id, owned by the input user and tenant.
				globalso.setSlotOrderID(null);
				LOGGER.debug("creating slot order for input user tenant:" + globalso);
				
				SlotOrder so = service.createSlotOrder(globalso);
				// The list ends up holding only the new copy; when the global lookup is also empty
				// or null, it is returned as it came.
				lst.clear();
				lst.add(so);
			}
		}else
		{
			// IF User-Tenant slots are found
			LOGGER.debug("found slot orders for user and tenant:" + lst);
			SlotOrder so = (SlotOrder)lst.get(0);
			so = service.getSlotOrder(so.getSlotOrderID());
			lst.clear();
			lst.add(so);
		}

		return lst;
	}

}
