/*
 * Implements the persistence operations by checking arguments for null and then delegating to one
 * SlotOrderDao held per instance, with logging around the calls. Fetching by id goes through
 * getSlotOrderWithDetails, so the returned order carries its detail rows.
 */
package com.zaldetra.truesight.api.util.slotorder.persistence;

import com.zaldetra.truesight.api.dto.SlotOrder;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.List;

public class SlotOrderPersistenceServiceImpl implements SlotOrderPersistenceService {

	private static final String GLOBAL_USER = "GLOBAL_USER";
	private static final String GLOBAL_TENANT = "GLOBAL_TENANT";


	private static String PERSISTENCE_SERVICE = "PERSISTENCE SERVICE :: ";

	// create the slot order dao as well
	private SlotOrderDao slotorderDao = new SlotOrderDao();

	public static final String INFRAAPP = "InfraApp";

	private static final Log _logger = LogManager.getInstance().getLogger(INFRAAPP);

	@Override
	public SlotOrder createSlotOrder(SlotOrder slotorder) {
		// A null order never reaches the DAO; null is returned instead, and
		// SlotOrderService.createSlotOrder passes that on.
		if (null == slotorder) {
			_logger.debug("Object received for creating SlotOrder is null ");
			return null;
		}
		if (_logger.isDebugEnabled()) {
			_logger.debug("creating slotorder with name "
					+ slotorder.getName());
		}
		// The DAO returns the same object, now holding its generated id.
		slotorder = slotorderDao.create(slotorder);
		if (_logger.isDebugEnabled()) {
			_logger.debug("created slotorder with id "
					+ slotorder.getSlotOrderID());
		}

		return slotorder;
	}

	@Override
	public SlotOrder updateSlotOrder(SlotOrder slotorder) {

		if (null==slotorder){
			return null;
		}

		_logger.debug("in update SLOT_ORDER: slotorder object"+
				slotorder+" && slotorder id set to"+slotorder.getSlotOrderID());
		slotorder = slotorderDao.update(slotorder);
		return slotorder;
	}


	@Override
	public void deleteSlotOrder(Integer slotorderID) {

		slotorderDao.delete(slotorderID);

	}

	@Override
	public SlotOrder getSlotOrder(Integer slotorderID) {
		SlotOrder objSlotOrder=slotorderDao.getSlotOrderWithDetails(slotorderID);
		return objSlotOrder;
	}

	@Override
	public List<SlotOrder> getSlotOrdersForUserTenant(String userName, String tenantName){


		// A null user name yields null, not an empty list, and the fallback in SlotOrderService
		// treats that like an empty result.
		if (userName == null) {
			_logger.debug("getSlotOrdersForUser received userName is null -- cannot return slotorders");
			return null;
		}

		if (tenantName == null) {
			_logger.debug("getSlotOrderForUser received tenantName is null ");

			// A missing tenant is read as GLOBAL_TENANT, so user "u" with no tenant is looked up
			// as the pair u and GLOBAL_TENANT.
			tenantName = GLOBAL_TENANT;

		}
		List<SlotOrder> definitions = slotorderDao
				.getSlotOrdersForUserTenant(userName, tenantName);
		if (_logger.isDebugEnabled()) {
			_logger.debug("Retrieved "
					+ (definitions != null ? definitions.size() : 0)
					+ " SlotOrder ForUser: " + userName + " and tenant:"+tenantName);

		}
		return definitions;
	}


	@Override
	public boolean deleteSlotOrdersForUserTenant(String userName, String tenantName) {

		boolean success = true;
		if (userName == null) {
			_logger.debug("deleteSlotOrdersForUser received userName is null -- cannot delete slotorders");
			return false;
		}

		// Unlike the read above, a null tenant is not mapped to GLOBAL_TENANT; false is returned
		// without calling the DAO.
		if (tenantName == null) {
			_logger.debug("deleteSlotOrderForUser received tenantName is null ");

			return false;
		}

		// True when nothing matched or all deletes committed; a DAO failure is rethrown, not
		// reported as false.
		success = slotorderDao.deleteSlotOrdersForUserTenant(userName, tenantName);
		return success;
	}

}
