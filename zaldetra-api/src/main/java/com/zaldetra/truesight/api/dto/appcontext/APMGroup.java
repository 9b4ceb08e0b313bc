package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This POJO Class Represents the APM Groups
 *
 */
public class APMGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupId;
    private String groupName;
    private List<APMNode> apmNodeList;

    public List<APMNode> getApmNodeList() {
        return apmNodeList;
    }

    public void setApmNodeList(List<APMNode> apmNodeList) {
        this.apmNodeList = apmNodeList;
    }

    /**
     * Adds the node only if no node with the same id is already in the list. A null list is
     * created on the first add, and that node is taken without an id check. Once the list exists,
     * the node passed in must have a non-null id, because equals is called on it.
     */
    public void addApmNode(APMNode apmNode) {
        if (apmNodeList == null) {
            apmNodeList = new ArrayList<APMNode>();
            apmNodeList.add(apmNode);
        } else {
            for (APMNode node : apmNodeList) {
                if (apmNode.getId().equals(node.getId())) {
                    return;
                }
            }
            apmNodeList.add(apmNode);
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     *  For a single node group the name is derived from that node, otherwise the group name is used.
     */
    public String getDerivedName() {
        // Only exactly one node lets the group stand in for that node. An empty or null list falls
        // back to groupName.
        if(apmNodeList != null && apmNodeList.size() == 1) {
            return apmNodeList.get(0).getDisplayName();
        } else {
            return groupName;
        }
    }
    
    /**
     *  For a single node group the type is derived from that node, otherwise it is APMGROUP.
     */
    public String getDeriveType() {
        if(apmNodeList != null && apmNodeList.size() == 1) {
            return apmNodeList.get(0).getNodeType();
        } else {
            return "APMGROUP";
        }
    }
}
