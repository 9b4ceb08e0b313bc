package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The persistent class for the applicationnodedependency database table.
 */
@Entity
@Table(name = "applicationnodedependency")
public class ApplicationNodeDependency implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	AppNodeDependencyPK appNodeDepPK;

	@Column(name = "active", length = 255)
	private String active;

	@Column(name = "createtimestamp", length = 255)
	private long createTime;

	@Column(name = "lastmodifiedtimestamp", length = 255)
	private long lastModifiedTime;

	/**
	 * @return the appNodeDepPK
	 */
	public AppNodeDependencyPK getAppNodeDepPK() {
		return appNodeDepPK;
	}

	/**
	 * @param appNodeDepPK
	 *            the appNodeDepPK to set
	 */
	public void setAppNodeDepPK(AppNodeDependencyPK appNodeDepPK) {
		this.appNodeDepPK = appNodeDepPK;
	}

	/**
	 * @return the active
	 */
	public String getActive() {
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(String active) {
		this.active = active;
	}

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the lastModifiedTime
	 */
	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	/**
	 * @param lastModifiedTime
	 *            the lastModifiedTime to set
	 */
	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * Hash is 31 plus the source and destination id hashes. Because the two are added, A to B and
	 * B to A hash the same, while equals still tells the directions apart. A null key hashes to
	 * 31, and a key with either id null hashes to 1.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (getAppNodeDepPK() == null) {
			result = prime * result + ((getAppNodeDepPK() == null) ? 0 : 0);
		} else if ((getAppNodeDepPK().getSourceAppNodeId() != null)
				&& (getAppNodeDepPK().getDestinationAppNodeId() != null)) {
			result = prime * result + getAppNodeDepPK().getSourceAppNodeId().hashCode()
					+ getAppNodeDepPK().getDestinationAppNodeId().hashCode();
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj != null) {
			if (!(obj instanceof ApplicationNodeDependency))
				return false;

			ApplicationNodeDependency applicationNodeDependency = (ApplicationNodeDependency) obj;
			// Both keys must be non-null. The source and destination ids are compared null-safely,
			// so a null id matches only another null id.
			if (applicationNodeDependency.getAppNodeDepPK() != null && getAppNodeDepPK() != null) {
				if (Objects.equals(applicationNodeDependency.getAppNodeDepPK().getSourceAppNodeId(),
						getAppNodeDepPK().getSourceAppNodeId())
						&& Objects.equals(applicationNodeDependency.getAppNodeDepPK().getDestinationAppNodeId(),
								getAppNodeDepPK().getDestinationAppNodeId())) {
					return true;
				} else
					return false;
			} else {
				return false;
			}
		}
		return false;
	}
}
