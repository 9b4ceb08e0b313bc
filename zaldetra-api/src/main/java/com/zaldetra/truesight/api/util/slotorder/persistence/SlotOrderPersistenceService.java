/*
 * Declares the operations SlotOrderService calls: create, update, delete by id, fetch by id, and
 * fetch or delete all orders for a user and tenant pair.
 */
package com.zaldetra.truesight.api.util.slotorder.persistence;

import com.zaldetra.truesight.api.dto.SlotOrder;

import java.util.List;

/**
 * Interface for providing basic CRUD operations for the SlotOrder object
 * representation
 */
public interface SlotOrderPersistenceService {
	public SlotOrder createSlotOrder(SlotOrder SlotOrder);

	public SlotOrder updateSlotOrder(SlotOrder SlotOrder);

	public void deleteSlotOrder(Integer SlotOrder_id);

	public SlotOrder getSlotOrder(Integer slotOrderId);

	public List<SlotOrder> getSlotOrdersForUserTenant(String userName, String tenantName);

	public boolean deleteSlotOrdersForUserTenant(String userName, String tenantName);
	
}
