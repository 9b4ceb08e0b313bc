/*
 * Persists one membership row that ties a Group to a content item, identified by a content type
 * and a string key, while the content object and the parent's group id live only in memory. Each
 * constructor fills a different subset of fields: the (Group, T) one sets parent, content and
 * group id, and the type-based ones set type and key. Hashing and equality use only type and key,
 * so the parent group, content object and timestamps never affect whether two entries match.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.dto.link.Link;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <p>
 *          A bridge entity linking a {@link Group} parent to one of its contents.
 *          The content is identified by its type and its content key.
 * </p>
 *
 * @param <T> the type of the content contained by the {@link GroupContents#getGroup()} Group parent
 */
@Entity
@Table(name = "groupcontents")
@SuppressWarnings("unchecked")
public class GroupContents<T> implements Link<Group,T>,Serializable
{

	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue
	int id;

	@ManyToOne
	@JoinColumn(name = "groupid")
	private Group group;
	
	/**
	 * Transient, so it is not stored in this table; it is filled only by the (Group, T)
	 * constructor or the setter.
	 */
	@Transient
	private String groupId;
	
	@Enumerated(EnumType.STRING)
    @Column(name = "content_type", nullable = false, length = 20)
	protected AppContextEnums.GroupContentType contentType;
	@Column(name = "contentKey", nullable = false,length=256)
	protected String contentKey;
	
	/**
	 * Both timestamps are primitive longs that default to 0 until set, and their columns are
	 * non-null, so an unset value is stored as 0.
	 */
	@Column(name = "createtimestamp", nullable = false, length = 19)
    private long createTime;

    @Column(name = "lastmodifiedtimestamp", nullable = false, length = 19)
    private long lastModifiedTime;

    @Transient
    private T content;
    
    public GroupContents() {
    	
    }
    
    public GroupContents(Group group,T content) {
		this.group = group;
		this.content = content;
		// Type and key stay null here; callers or subclasses such as GroupDevice must set them
		// before persisting, because both columns are non-null.
		this.groupId = group.getGroupId();
	}
    
    public GroupContents(AppContextEnums.GroupContentType type,String contentKey) {
    	this.contentType = type;
    	this.contentKey = contentKey;
    }
    
    public GroupContents(AppContextEnums.GroupContentType type,T content) {
    	this.content = content;
    	// The key is content's toString, so content whose toString gives "host1" yields key
    	// "host1"; a null content throws NullPointerException here.
    	this.contentKey = content.toString();
    	this.contentType = type;
    }
    
	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public AppContextEnums.GroupContentType getContentType() {
		return contentType;
	}

	public void setContentType(AppContextEnums.GroupContentType contentType) {
		this.contentType = contentType;
	}

	public String getContentKey() {
		return contentKey;
	}

	public void setContentKey(String contentKey) {
		this.contentKey = contentKey;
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
	
	public T getContent() {
		return content;
	}
	
	public void setContent(T content) {
		this.content = content;
	}

	@Override
	public Group getSourceObject() {
		return null;
	}

	@Override
	public T getTargetObject() {
		return null;
	}
	
	public TSMOKey getTSMOKeyContent() {
		// Plain cast, so it throws ClassCastException when the held content is not a TSMOKey, and
		// returns null when no content is set.
		return (TSMOKey) content;
	}

	@Override
	public int hashCode() {
		// With a key present the hash is the type's hash plus the key's hash, matching the two
		// fields equals compares; without a key it falls back to Object's identity hash.
		if(contentKey != null) {
			return contentType.hashCode() + contentKey.hashCode();
		}
		
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
				return true;
		if (obj == null)
			return false;
		// Exact class match, so a GroupDevice never equals a plain GroupContents even with the
		// same type and key.
		if (getClass() != obj.getClass())
			return false;
		GroupContents other = (GroupContents) obj;
		// A null type matches only a null type, and the key is compared only in the branch where
		// this type is non-null and equal to the other's.
		if (contentType == null) {
			if (other.getContentType() != null)
				return false;
		} else if (!contentType.equals(other.getContentType()))
			return false;
		else {
			if (contentKey == null) {
				if (other.getContentKey() != null)
					return false;
			} else if (!contentKey.equals(other.getContentKey()))
				return false;
		}
		
		return true;
	}
	
}
