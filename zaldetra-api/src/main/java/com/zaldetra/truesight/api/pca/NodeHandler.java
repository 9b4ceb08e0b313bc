package com.zaldetra.truesight.api.pca;

import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.im.AttributeKey;
import com.zaldetra.truesight.api.dto.im.AttributeMeta;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.extended.meta.MetaDao;

import java.util.Optional;

/**
 * The Class NodeHandler.
 */
public class NodeHandler {

	/** The node. */
	Node node;

	/** The Constant UNKNOWN_ID. */
	public static final int UNKNOWN_ID = -1;

	/**
	 * Instantiates a new node handler.
	 *
	 * @param node
	 *            the node
	 */
	public NodeHandler(Node node) {
		this.node = node;
	}

	/**
	 * Contains.
	 *
	 * @param serverId
	 *            the server id
	 * @param moTypeId
	 *            the mo type id
	 * @param attrId
	 *            the attr id
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	public boolean contains(int serverId, int moTypeId, int attrId) throws Exception {
		// With no attribute set name and unknown ids, this always returns false.
		return contains(serverId, moTypeId, attrId, UNKNOWN_ID, UNKNOWN_ID,
				UNKNOWN_ID);
	}


	/**
	 * Contains.
	 *
	 * @param serverId
	 *            the server id
	 * @param moTypeId
	 *            the mo type id
	 * @param attrId
	 *            the attr id
	 * @param attrSetName
	 *            the attribute set name
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	public boolean contains(int serverId, int moTypeId, int attrId, String attrSetName) throws Exception {
		return contains(serverId, moTypeId, attrId, UNKNOWN_ID, UNKNOWN_ID,
				UNKNOWN_ID, attrSetName);
	}

	public boolean contains(int serverId, int moTypeId, int attrId, int instId,
			int hostId, int groupId) throws Exception {
		return contains(serverId, moTypeId, attrId, instId, hostId, groupId, null);
	}

	/**
	 * The attribute set MO is looked up by serverId. If moTypeId or attrId is unknown, the match
	 * is by attribute set name, ignoring case; a null name or a missing MO gives false. Otherwise
	 * attrSetName is not consulted, and attrId must appear in the MO's attribute list.
	 */
	public boolean contains(int serverId, int moTypeId, int attrId, int instId,
			int hostId, int groupId, String attrSetName) throws Exception {
		boolean contains = false;

		MO mo = node.getAssocAttrSetMOs().get(serverId);
		if (isUnknownID(moTypeId) || isUnknownID(attrId)) {
			if ( null == attrSetName ) {
				contains = false;
			} else if ( (mo != null) && (mo.getDisplayName().equalsIgnoreCase(attrSetName))) {
				contains = true;
			} else {
				contains = false;
			}
		}
		else if (mo != null) {
			Optional<AttributeMeta> attrOpt;
			// Finds the attribute list's metadata key for this server; if the metadata is absent,
			// the result is false.
			attrOpt = MetaDao.getInstance().getAttributeMeta("",new TSMOTypeKey(serverId, Node.ATTR_SET_MOTYPEID), Node.ATTR_SET_LIST_ATTR_UNIQUENAME);
			if(attrOpt.isPresent()) {
				AttributeKey[] mAttributeList = (AttributeKey[])mo.getAttrValues().get(attrOpt.get().getKey());
				// An MO without an attribute list never matches.
				if ( null == mAttributeList ) {
					return false;
				}

				for (int i = 0; i < mAttributeList.length; i++) {
					if (mAttributeList[i].intValue() == attrId) {
						contains = true;
					}
				}
			}
		}

		return contains;
	}

	/**
	 * Checks if it is unknown id.
	 *
	 * @param id
	 *            the id
	 * @return true, if is unknown id
	 */
	public static boolean isUnknownID(int id) {
		// Any id below 1 counts as unknown, so 0 behaves the same as UNKNOWN_ID.
		return (id < 1);
	}
}
