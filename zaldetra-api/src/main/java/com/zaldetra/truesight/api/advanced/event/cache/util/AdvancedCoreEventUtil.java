package com.zaldetra.truesight.api.advanced.event.cache.util;

import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that convert group keys and MC UDIDs to and from the id formats used in ES.
 */
public class AdvancedCoreEventUtil {

	private final static Log LOGGER = LogManager.getInstance().getLogger(AdvancedCoreEventUtil.class);
	/**
	 * Converts the list of groups keys to ES Specific group ids
	 * @param grpKeys
	 * @return
	 */
	public static Set<String> getGrpKeysForES(Set<GroupKey> grpKeys){
		Set<String> grpKeysTrg = new HashSet<>();
		grpKeys.stream().forEach(gk -> grpKeysTrg.add(convertToESParentID(gk.toString())));
		return grpKeysTrg;
	}

	/**
	 * Converts parentCI id to the ES format
	 * <br/>src - 1131073+GROUPID
     * <br/>trg - 1131073agroupid
	 * @param srcID
	 * @return
	 */
	public static String convertToESParentID(String srcID){
		// The argument is a regex, so the plus is escaped. "1131073+GROUPID" becomes
		// "1131073agroupid".
		return srcID.toLowerCase().replaceAll("\\+", "a");
	}

	public static Set<GroupKey> convertESGroupIdsToGroupKeys(Set<String> esGroupIds){
		Set<GroupKey> groupKeys = new HashSet<>();
		// A null or empty input gives an empty set.
		if(esGroupIds != null && !esGroupIds.isEmpty()){
			esGroupIds.stream().forEach(esGroupId -> groupKeys.add(convertESGroupIdToGroupKey(esGroupId)));
		}
		return groupKeys;
	}
	/**
	 * Converts an ES group id (server id and group id joined by 'a') back to a GroupKey.
	 * @param esGroupId
	 * @return
	 */
	public static GroupKey convertESGroupIdToGroupKey(String esGroupId){
		// Only a split into exactly two parts is used; any other count returns the default key (0,
		// "0"). "1131073agroupid" gives (1131073, "GROUPID").
		String[] groupDetails = esGroupId.split("a", 2);
		GroupKey groupKey = new GroupKey(0, "0");
		if(groupDetails.length == 2){
			try{
				groupKey.setServerID(Integer.parseInt(groupDetails[0]));
			    groupKey.setGroupID(groupDetails[1].toUpperCase());
		    }catch (NumberFormatException nfEx){
		    	LOGGER.error("Exception while parsing ES Group :" +esGroupId, nfEx);
		    }
		}

		return groupKey;
	}


	/**
	 * <p>Transforms the Group Content Id to groupKey. The content takes following format: </p>
	 * <b>server_id1 + group_id1.</b>
	 * @param contentId Group Content ID.
	 * @return GroupKey.
	 */

	public static GroupKey getGroupKeyFromContentId(String contentId){
		String[] grpContentDetails = contentId.split("\\+");
		GroupKey groupKey = new GroupKey(0, "");
		try{
			int serverId = Integer.parseInt(grpContentDetails[0]);
			String groupId = grpContentDetails[1];
			groupKey.setServerID(serverId);
			groupKey.setGroupID(groupId);
		}catch (NumberFormatException nfEx){
			LOGGER.error("Exception while parsing Application Group content : " + contentId, nfEx);
		}
		return groupKey;
	}

	/**
	 * Converts list of Mcuids to the ES Format.<br/>
	 * <b>Ex : ['VSPHERE_VM.HOST-A']</b>  to [vsphereovmohostoa]
	 * @param ciKeys
	 * @return
	 */
	public static Set<String> getServiceKeysForES(List<CIKey> ciKeys){
		Set<String> serKeysTrg = new HashSet<>();
		// A null list gives an empty set.
		if(ciKeys != null){
			ciKeys.stream().forEach(ciKey -> serKeysTrg.add(convertMcudidToEsID(ciKey.getCiMcUdid())));
		}
		return serKeysTrg;
	}

	/**
	 * converts the MC UDID to the ES indexed MC Udid mechanism.
	 * @param mcudId
	 * @return
	 */
	public static String convertMcudidToEsID(String mcudId){
		// '.', '_' and '-' all become 'o', so UDIDs that differ only in these characters get the
		// same ES id.
		return mcudId.toLowerCase().replaceAll("[._-]", "o");
	}

}
