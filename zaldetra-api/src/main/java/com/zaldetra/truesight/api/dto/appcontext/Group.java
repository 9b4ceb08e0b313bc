/*
 * Persists a group in the groupdesc table with a generated string id, server id, name, tenant,
 * type and JSON rules. It owns a set of GroupContents rows that are loaded eagerly and saved or
 * deleted along with it. Parent and child group keys, category and discovered id are transient and
 * filled in by callers. Methods that change or copy the content set lock on that set. Identity
 * rests on the pair of group id and server id, which is also exposed as a GroupKey.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import com.zaldetra.truesight.api.dto.StringJsonUserType;
import com.zaldetra.truesight.api.dto.TSSerializableJsonObject;
import com.zaldetra.truesight.api.dto.im.GroupKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;

@Entity
@Table(name = "groupdesc")
@DynamicUpdate(true)
@TypeDefs({ @TypeDef(name = "StringJsonObject", typeClass = StringJsonUserType.class) })
public class Group implements Serializable{

	private static final long serialVersionUID = 1L;

	// GroupIdGenerator assigns the id when the entity is first persisted, so a new instance holds
	// null until then. JSON names the id "id".
	@Id
	@GenericGenerator(name = "tsgroupid_generator", strategy = "com.zaldetra.truesight.api.dto.appcontext.GroupIdGenerator")
	@GeneratedValue(generator = "tsgroupid_generator")
	@JsonProperty("id")
	private String groupid;

	@Column(name = "serverid")
	private int serverid;

	@JsonProperty("name")
	@Column(name = "groupname", length = 256, nullable = false)
	private String groupName;

	@Column(name = "tenantid", length = 128)
	private String tenantId;

	@Column(name = "description", length = 512, nullable = true)
	private String desc;

	@Column(name = "type")
	private int type;

	// Rules are stored through the StringJsonObject user type declared on this class and are left
	// out of JSON.
	@JsonIgnore
	@Type(type = "StringJsonObject")
	private TSSerializableJsonObject rules;

	@JsonIgnore
	@Column(name = "createtimestamp", nullable = false, length = 19)
	private long createTime;

	@JsonIgnore
	@Column(name = "lastmodifiedtimestamp", nullable = false, length = 19)
	private long lastModifiedTime;


	// With orphanRemoval, a GroupContents dropped from this set is deleted from its table on
	// flush. Because of mappedBy, each element's group field owns the link, so it must point back
	// at this group.
	@JsonIgnore
	@OneToMany(mappedBy = "group", cascade = CascadeType.ALL,
			fetch = FetchType.EAGER, orphanRemoval=true)
	private Set<GroupContents> groupContents = new HashSet<GroupContents>();

	@Transient
	private int category = -1;

	@Transient
	private String discoveredId = null;

	@Transient
	private List<GroupKey> parentGroups = new ArrayList<GroupKey>();

	@Transient
	private List<GroupKey> childGroups = new ArrayList<GroupKey>();

	public String getGroupId() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setGroupName(String name) {
		this.groupName = name;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc(){
		return desc;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public TSSerializableJsonObject getRules() {
		return rules;
	}

	public void setRules(TSSerializableJsonObject rules) {
		this.rules = rules;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public Set<GroupContents> getGroupContents() {
		return this.groupContents;

	}

	// This method returns a copy of group content set
	@JsonIgnore
	public Set<GroupContents> getGroupContentsCopy() {
		// The copy is taken under the set's lock, so it never sees a half-applied change from the
		// synchronized methods below. Callers can then iterate it without holding the lock. A null
		// set is returned as null.
		if(this.groupContents != null){
			synchronized (this.groupContents) {
				return new HashSet<GroupContents>(this.groupContents);
			}
		}
		else{
			return this.groupContents;
		}
	}

	// The add, remove and copy methods lock on whatever set is current, so a set passed here
	// becomes their lock object from then on.
	public void setGroupContents(Set<GroupContents> groupContents) {
		this.groupContents = groupContents;
	}

	// These methods need a non-null set, since they lock on it; removal matches elements by
	// GroupContents equality.
	public void removeGroupContents(Set<GroupContents> groupContents) {
		synchronized(this.groupContents){
			this.groupContents.removeAll(groupContents);
		}
	}

	public void addGroupContents(GroupContents groupContent) {
		synchronized (this.groupContents) {
			this.groupContents.add(groupContent);
		}
  }

	public void removeGroupContents(GroupContents groupContent) {
		synchronized (this.groupContents) {
			this.groupContents.remove(groupContent);
		}
	}

	public String getDiscoveredId() {
		return discoveredId;
	}

	public void setDiscoveredId(String discoveredId) {
		this.discoveredId = discoveredId;
	}


	public List<GroupKey> getParentGroups() {
		return parentGroups;
	}

	public void setParentGroups(List<GroupKey> parentGroups) {
		this.parentGroups = parentGroups;
	}

	public List<GroupKey> getChildGroups() {
		return childGroups;
	}

	public void setChildGroups(List<GroupKey> childGroups) {
		this.childGroups = childGroups;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	// Builds a new key on each call from the same server id and group id pair that equals
	// compares.
	public GroupKey getGroupKey() {
		return new GroupKey(serverid, groupid);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id "g1" with server id 5 hashes to 31 + "g1".hashCode() + 5. A server id of 0
		// adds nothing, and a null id gives 31 whatever the server id.
		result = prime * result + ((getGroupId() == null) ? 0 : (getGroupId().hashCode() + (getServerid() == 0 ? 0 : getServerid())));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		} else {
			if (!(obj instanceof Group)) {
				return false;
			}
			Group grp = (Group) obj;

			// Two groups whose ids are both still null are never equal, so unsaved groups stay
			// distinct in a hash set unless they are the same instance.
			if (getGroupId() != null && grp.getGroupId() != null && getGroupId().equals(grp.getGroupId())
					&& (getServerid() == grp.getServerid())) {
				return true;
			}

			return false;
		}
	}

}
