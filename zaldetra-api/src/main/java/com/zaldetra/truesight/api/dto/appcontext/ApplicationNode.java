/*
 * Persists one node of an application context as a row of the applicationnode table. The row is
 * keyed by an embedded ApplicationNodePK and carries an embedded ApplicationNodeContent. Names,
 * timestamps, enum settings and the quorum value are mapped columns. The four severity fields and
 * the event count are transient, so they start at OK and 0 on every instance until callers set
 * them. Equality and hashing look only at the key's node id and application id.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "applicationnode")
public class ApplicationNode implements Serializable {

	/*
	 * This class will encapsulate the node details for node object and edge object
	 */

	@EmbeddedId
	private ApplicationNodePK appNodePK;

	@Column(name = "name", length = 255)
	private String name;

	@Column(name = "displayname", length = 255)
	private String displayName;

	@Column(name = "description", length = 255)
	private String description;

	/**
	 * Timestamps are plain longs; an unset value maps to 0.
	 */
	@Column(name = "createtimestamp", length = 255)
	private long createTime;

	@Column(name = "lastmodifiedtimestamp", length = 255)
	private long lastModifiedTime;

	/**
	 * Enum columns store the constant name as text, so renaming a constant in AppContextEnums
	 * stops existing rows from mapping back to it.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "computationmodel", length = 255)
	private AppContextEnums.ComputationModel computationModel;

	@Enumerated(EnumType.STRING)
	@Column(name = "source", length = 255)
	private AppContextEnums.Source source;

	/**
	 * Transient severity fields are never written to or read from the table, so each new or loaded
	 * instance starts at OK until a caller sets it.
	 */
	@Transient
	private AppContextEnums.Severity selfSeverity = AppContextEnums.Severity.OK;

	@Transient
	private AppContextEnums.Severity propagatedSeverity = AppContextEnums.Severity.OK;

	@Transient
	private AppContextEnums.Severity severity = AppContextEnums.Severity.OK;

	@Transient
	private AppContextEnums.Severity selfTransactionStatus = AppContextEnums.Severity.OK;

	@Transient
	private int eventCount = 0;

	@Column(name = "quorumvalue")
	private int quorumValue;

	/**
	 * Only ten characters are mapped here and for isCluster, so the names of the Propagation and
	 * Cluster constants must fit that length.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "propagation", length = 10)
	private AppContextEnums.Propagation propagation;

	@Enumerated(EnumType.STRING)
	@Column(name = "iscluster", length = 10)
	private AppContextEnums.Cluster isCluster;

	/**
	 * The embedded content columns, contenttype and contentid, live in this same applicationnode
	 * row rather than in a table of their own.
	 */
	@Embedded
	private ApplicationNodeContent applicationNodeContent;

	/**
	 * The key may be null on a new instance; equals and hashCode both handle that case.
	 */
	public ApplicationNodePK getAppNodePK() {
		return this.appNodePK;
	}

	public void setAppNodePK(ApplicationNodePK appNodePK) {
		this.appNodePK = appNodePK;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AppContextEnums.ComputationModel getComputationModel() {
		return this.computationModel;
	}

	public void setComputationModel(AppContextEnums.ComputationModel computationModel) {
		this.computationModel = computationModel;
	}

	public AppContextEnums.Source getSource() {
		return this.source;
	}

	public void setSource(AppContextEnums.Source source) {
		this.source = source;
	}

	public ApplicationNodeContent getApplicationNodeContent() {
		return this.applicationNodeContent;
	}

	public void setApplicationNodeContent(ApplicationNodeContent applicationNodeContent) {
		this.applicationNodeContent = applicationNodeContent;
	}

	public AppContextEnums.Severity getSeverity() {
		return this.severity;
	}

	public void setSeverity(AppContextEnums.Severity severity) {
		this.severity = severity;
	}

	public AppContextEnums.Severity getSelfSeverity() {
		return this.selfSeverity;
	}

	public AppContextEnums.Severity getPropagatedSeverity() {
		return this.propagatedSeverity;
	}

	public AppContextEnums.Severity getSelfTransactionStatus() {
		return this.selfTransactionStatus;
	}

	public void setSelfTransactionStatus(AppContextEnums.Severity transactionStatus) {
		this.selfTransactionStatus = transactionStatus;
	}

	public int getEventCount() {
		return this.eventCount;
	}

	public int getQuorumValue() {
		return this.quorumValue;
	}

	public AppContextEnums.Propagation getPropagation() {
		return this.propagation;
	}

	public AppContextEnums.Cluster getIsCluster() {
		return this.isCluster;
	}

	public void setSelfSeverity(AppContextEnums.Severity selfSeverity) {
		this.selfSeverity = selfSeverity;
	}

	public void setPropagatedSeverity(AppContextEnums.Severity propagatedSeverity) {
		this.propagatedSeverity = propagatedSeverity;
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}

	public void setQuorumValue(int quorumValue) {
		this.quorumValue = quorumValue;
	}

	public void setPropagation(AppContextEnums.Propagation propagation) {
		this.propagation = propagation;
	}

	public void setIsCluster(AppContextEnums.Cluster isCluster) {
		this.isCluster = isCluster;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	@Override
	public int hashCode() {
		// Equal nodes always share a non-null node id, so hashing only the node id keeps hashCode
		// consistent with equals even when application ids differ.
		final int prime = 31;
		int result = 1;
		// Only the hash of nodeId is used, a null counting as 0, and 31 is added. A null key, or a
		// key with a null nodeId, hashes to 31.
		result = prime * result + ((getAppNodePK() == null) ? 0 : ((getAppNodePK().getNodeId() == null) ? 0
				: getAppNodePK().getNodeId().hashCode()));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj != null) {
			if (!(obj instanceof ApplicationNode))
				return false;
			// A missing key on either side makes the nodes unequal, even when every other field
			// matches.
			if (getAppNodePK() != null && ((ApplicationNode) obj).getAppNodePK() != null) {
				String nodeIdFromCompare = getAppNodePK().getNodeId();
				String nodeIdToCompare = ((ApplicationNode) obj).getAppNodePK().getNodeId();
				String appIdFromCompare = getAppNodePK().getId();
				String appIdToCompare = ((ApplicationNode) obj).getAppNodePK().getId();
				// Same node id matches when either application id is missing
				if (nodeIdFromCompare != null && nodeIdFromCompare.equals(nodeIdToCompare)
						&& (appIdFromCompare == null || appIdToCompare == null)) {
					// Example: keys (n1, a1) and (n1, null) return true here. Keys (n1, a1) and
					// (n1, a2) fall to the strict check below and return false. A null node id on
					// this side never matches.
					return true;
				} else
					return nodeIdFromCompare != null
							&& appIdFromCompare != null
							&& (nodeIdFromCompare.equals(nodeIdToCompare)
									&& appIdFromCompare.equals(appIdToCompare));
			} else {
				return false;
			}
		}
		// Reached only for a null argument.
		return false;
	}
}
