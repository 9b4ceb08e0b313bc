/*
 * Records the changes to one group, keyed by a server ID and a string group ID, so they can be
 * serialized and passed along. Added and removed contents are kept in separate sets for devices
 * and for MO instances, and addGroupContents and delGroupContents pick the set from each item's
 * content type. Child and parent group keys and a new name are kept as well. The is* methods turn
 * each collection, or the name, into a yes/no answer for the receiver.
 */
package com.zaldetra.truesight.api.dto.im;

import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.GroupContents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupDelta implements Serializable 
{
    
    private static final long serialVersionUID = 1L;

    //	Unique Identifier for a ParentGroup Node
    private int 				serverID;
    /**
     * Held as text. The int constructor and the int setter convert with string concatenation, so
     * 42 becomes "42".
     */
    private String 				groupID;

    //	Newly added Group containing contents like MOInstance
    private Set<GroupContents>	newlyAddedGrpMOContents = new HashSet<GroupContents>();
    //	Deleted Group containing contents like MOInstance
    private Set<GroupContents>	delGrpMOContents = new HashSet<GroupContents>();
    //	Newly added Group containing contents like Devices	
    private Set<GroupContents>	newlyAddedGrpDevContents = new HashSet<GroupContents>();
    //	Deleted Group containing contents like Devices
    private Set<GroupContents>	delGrpDevContents = new HashSet<GroupContents>();
    //	New Child Group under this ParentGroup
    private List<GroupKey> 		childGroups = new ArrayList<GroupKey>();
    //	New Parent Group of this Group
    private List<GroupKey> 		parentGroups = new ArrayList<GroupKey>();
    //	Newly updated GroupName after any rename operation
    private String 				newlyUpdatedGroupName = "";

    /**
     * Leaves serverID at 0 and groupID null until the setters run. The collections start empty.
     */
    public GroupDelta() {}
    
    public GroupDelta(int serverId, int groupId)
    {
        this(serverId, groupId + "");
    }

    public GroupDelta(int serverId, String groupId)
    {
        this.serverID = serverId;
        this.groupID = groupId;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID + "";
    }

    /**
     * Getters return the live collections, so callers that add to them change this delta directly.
     * A setter swaps in the caller's collection as is.
     */
    public Set<GroupContents> getNewlyAddedGrpMOContents() {
        return newlyAddedGrpMOContents;
    }

    public void setNewlyAddedGrpMOContents(
            Set<GroupContents> newlyAddedGrpMOContents) {
        this.newlyAddedGrpMOContents = newlyAddedGrpMOContents;
    }

    public Set<GroupContents> getDelGrpMOContents() {
        return delGrpMOContents;
    }

    public void setDelGrpMOContents(Set<GroupContents> delGrpMOContents) {
        this.delGrpMOContents = delGrpMOContents;
    }

    public Set<GroupContents> getNewlyAddedGrpDevContents() {
        return newlyAddedGrpDevContents;
    }

    public void setNewlyAddedGrpDevContents(
            Set<GroupContents> newlyAddedGrpDevContents) {
        this.newlyAddedGrpDevContents = newlyAddedGrpDevContents;
    }

    public Set<GroupContents> getDelGrpDevContents() {
        return delGrpDevContents;
    }

    public void setDelGrpDevContents(Set<GroupContents> delGrpDevContents) {
        this.delGrpDevContents = delGrpDevContents;
    }

    public List<GroupKey> getChildGroups() {
        return childGroups;
    }

    public void setChildGroups(List<GroupKey> childGroups) {
        this.childGroups = childGroups;
    }

    public List<GroupKey> getParentGroups() {
        return parentGroups;
    }

    public void setParentGroups(List<GroupKey> parentGroups) {
        this.parentGroups = parentGroups;
    }

    public void setUpdatedGroupName(String newlyUpdatedGroupName) {
        this.newlyUpdatedGroupName = newlyUpdatedGroupName;
    }

    public String getUpdatedGroupName() {
        return newlyUpdatedGroupName;
    }

    /**
     * True only for a non-null name with at least one non-whitespace character, so the default ""
     * and "   " both give false. Boolean.TRUE and Boolean.FALSE are unboxed to the primitive
     * result.
     */
    public boolean isGroupNameChanged() {
        if( null != newlyUpdatedGroupName && !newlyUpdatedGroupName.trim().isEmpty())
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    /**
     * True once the MO set holds at least one item. The other is* checks below use the same size
     * test on their own collection.
     */
    public boolean isMOContentsAdded(){

        if( newlyAddedGrpMOContents.size() > 0 )
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    public boolean isDevContentsAdded(){

        if( newlyAddedGrpDevContents.size() > 0 )
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    public boolean isDevContentsDeleted(){

        if( delGrpDevContents.size() > 0 )
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    public boolean isMOContentsDeleted(){

        if( delGrpMOContents.size() > 0 )
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    public boolean isChildGroupsAdded(){

        if( childGroups.size() > 0 )
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    public boolean isParentGroupsAdded(){

        if( parentGroups.size() > 0 )
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }


    /**
     * Routes by content type: DEVICE goes to the added device set and MOINSTANCE to the added MO
     * set. A null item or any other type is dropped without notice. Being a HashSet, each set
     * keeps one copy of items that GroupContents equality treats as the same.
     */
    public void addGroupContents(GroupContents grpConts){
        if (grpConts != null) {
            if (AppContextEnums.GroupContentType.DEVICE.equals(grpConts.getContentType()))
                newlyAddedGrpDevContents.add(grpConts);
            else if (AppContextEnums.GroupContentType.MOINSTANCE.equals(grpConts.getContentType()))
                newlyAddedGrpMOContents.add(grpConts);
        }       
    }

    /**
     * Uses the same routing as addGroupContents, but into the deletion sets. It does not remove
     * the item from an added set, so an item passed to both methods ends up in both.
     */
    public void delGroupContents(GroupContents grpConts){
        if (grpConts != null) {
            if (AppContextEnums.GroupContentType.DEVICE.equals(grpConts.getContentType()))
                delGrpDevContents.add(grpConts);
            else if (AppContextEnums.GroupContentType.MOINSTANCE.equals(grpConts.getContentType()))
                delGrpMOContents.add(grpConts);
        }
    }

}
