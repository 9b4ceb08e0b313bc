/*
 * Maps a parent/child link between two groups onto the grouprelationship table, keyed by the
 * parent and child key strings, while the group objects and their server ids are held only in
 * memory. The constructor derives both keys from the groups, and getSourceObject and
 * getTargetObject expose the parent and child to Link users. Two static helpers read and write one
 * LinkCollection stored under the key "GROUP_COLL" in the cache of that name, which they fetch
 * through CachesManager.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.link.Link;
import com.zaldetra.truesight.api.dto.link.LinkCollection;

import java.io.Serializable;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.infinispan.Cache;

/**
 * JSON output comes from GroupLinkSerializer rather than from the default field mapping.
 */
@JsonSerialize(using = GroupLinkSerializer.class)
@Entity
@Table(name="grouprelationship")
public class ParentChildGroupRelationship<G extends Group,H extends Group> implements Link<Group,Group>,Serializable {
	
	@Id
	@Column(name = "parentid")
	private String parentGroupKey;
	@Id
	@Column(name = "childid")
	private String childGroupKey;
	@Transient
	private Group parent;
	@Transient
	private Group child;

	/**
	 * These ids are transient, so an entity loaded from the table has 0 here until the setters are
	 * called.
	 */
	@Transient
	private int pServerId=0;
	@Transient
	private int cServerId=0;
	
    
    /**
     * This no-argument form is used for JPA loading and leaves every field at its default: null
     * keys, null groups and server ids of 0.
     */
    public ParentChildGroupRelationship() {
    	
    }
    
    public ParentChildGroupRelationship(Group pgroup,Group cgroup) {
    	this.parent = pgroup;
    	this.child = cgroup;
    	
    	// If either group is null, both keys stay null and both server ids stay 0.
    	if(pgroup != null && cgroup != null) {
    		this.pServerId = pgroup.getServerid();
    		this.cServerId = cgroup.getServerid();
    		// getGroupKey() must be non-null even when the result is replaced. A group with server
    		// id 0 is keyed by its group id; any other group is keyed by its group key string. The
    		// child follows the same rule.
    		this.parentGroupKey = pgroup.getGroupKey().toString();
    		if(this.pServerId == 0) this.parentGroupKey = pgroup.getGroupId();
			this.childGroupKey = cgroup.getGroupKey().toString();
			if(this.cServerId == 0) this.childGroupKey = cgroup.getGroupId();
    	}
    }
    
	public String getParentGroupKey() {
		return parentGroupKey;
	}

	public void setParentGroupKey(String parentGroupKey) {
		this.parentGroupKey = parentGroupKey;
	}

	public String getChildGroupKey() {
		return childGroupKey;
	}

	public void setChildGroupKey(String childGroupKey) {
		this.childGroupKey = childGroupKey;
	}

	public int getPServerId() {
		return pServerId;
	}

	public void setPServerId(int pServerId) {
		this.pServerId = pServerId;
	}
	
	public int getCServerId() {
		return cServerId;
	}

	public void setCServerId(int cServerId) {
		this.cServerId = cServerId;
	}

	public Group getChild() {
		return child;
	}

	public void setChild(Group child) {
		this.child = child;
	}

	public Group getParent() {
		return parent;
	}

	public void setParent(Group parent) {
		this.parent = parent;
	}

	/**
	 * Source and target read the transient parent and child, so both are null on a loaded entity
	 * until setParent and setChild are called.
	 */
	@Override
	public Group getSourceObject() {
		return this.getParent();
	}

	@Override
	public Group getTargetObject() {
		return this.getChild();
	}
	
	/**
	 * Returns the shared collection stored under "GROUP_COLL", creating and storing an empty one
	 * on first use. Returns null when that cache is not configured.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static LinkCollection<Group,Group> getGroupCollectionFromCache() {
		
		Optional<Cache<?, ?>> groupCacheOptional = CachesManager.getInstance().getCache("GROUP_COLL");

		if (groupCacheOptional.isPresent()) {
			Cache<String, LinkCollection<Group,Group>> cache = (Cache<String, LinkCollection<Group,Group>>) groupCacheOptional.get();
					
			LinkCollection<Group,Group> groupColl = 
					cache.get("GROUP_COLL");
			if (groupColl == null)
			{
				groupColl = new LinkCollection<Group, Group>();
				// If another caller stored a collection between the get and this call, putIfAbsent
				// returns that collection and it is used instead, so every caller shares one
				// instance.
				LinkCollection<Group,Group> existing = cache.putIfAbsent("GROUP_COLL", groupColl);
				if (existing != null)
					groupColl = existing;
			}
			return groupColl;
		}
		
		return null;		
	}
	
	/**
	 * Stores the collection just read back under the same key, or stores a new empty one when none
	 * is present. It does nothing when the cache is not configured.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	public static void updateGroupCollectionCache() {
		
		Optional<Cache<?, ?>> groupCacheOptional = CachesManager.getInstance().getCache("GROUP_COLL");

		if (groupCacheOptional.isPresent()) {
			Cache<String, LinkCollection<Group,Group>> cache = (Cache<String, LinkCollection<Group,Group>>) groupCacheOptional.get();
					
			LinkCollection<Group,Group> groupColl = 
					cache.get("GROUP_COLL");
		
			if (groupColl == null)
			{
				groupColl = new LinkCollection<Group, Group>();
				cache.put("GROUP_COLL", groupColl);
			}
			else {
				cache.put("GROUP_COLL", groupColl);
			}
		}
		
	}
	
}
