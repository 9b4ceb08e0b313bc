/*
 * Maps a row of the dependency table that links a source node to a target node by id, with Node
 * objects and qualifier-derived settings kept only in memory. A usage bitmask, read against the
 * mask constants, decides whether the dependency is a root cause and whether it is enabled.
 * parseQualifier splits the qualifier string into transient fields, and setQualifier calls it. The
 * mapping annotations sit on fields, so rows loaded by Hibernate do not pass through that setter.
 * DependencyCache.getDependencies therefore calls parseQualifier itself, then attaches the cached
 * source and target nodes before storing the dependency under hashKeyById.
 */
package com.zaldetra.truesight.api.pca;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "dependency", uniqueConstraints = @UniqueConstraint(name = "UK_PR_DEPENDENCY_DEP_ID", columnNames = "dependencyid"))
public class Dependency implements Serializable, Cloneable, Comparable {

	private static final long serialVersionUID = 1L;

	private static final Log LOGGER = LogManager.getInstance().getLogger(Dependency.class);

	/**
	 * Each mask is a distinct power of two, so several can be combined in one int; isRootCause and
	 * isEnabled test usage against two of them with a bitwise AND.
	 */
	public static final int ROOT_CAUSE_MASK = 0x1;
	public static final int ALARM_SUPPRESSION_MASK = 0x2;
	public static final int ENABLE_MASK = 0x4;
	public static final int SUPPRESS_OTHER_PRIMARY_MASK = 0x8;
	public static final int PROPOGATE_ALARMS_MASK = 0x10;
	public static final int AUTO_SYNCED_MASK = 0x20;
	public static final int RELATIONSHIP_TYPE_MASK_IMPACT_MASK = 0x40;
	public static final int RELATIONSHIP_TYPE_MASK_PARENT_OF = 0x80;
	public static final int RELATIONSHIP_TYPE_MASK_DEPENDS_ON = 0x100;
	public static final int RELATIONSHIP_TYPE_MASK_CONTAINED = 0x200;
	public static final int RELATIONSHIP_TYPE_MASK_MEMBER_OF = 0x400;

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name = "dependencyid", nullable=false)
	private int dependencyId = 0;

	@Column(name = "name", length = 256)
	private String name = null;

	@Column(name = "description", length = 256)
	private String description = null;

	@Column(name = "srcnodeid")
	private int srcNodeId = 0;

	@Column(name = "trgnodeid")
	private int trgNodeId = 0;

	/**
	 * Not persisted; DependencyCache fills both nodes from its node cache and keeps only
	 * dependencies whose two ids both resolve.
	 */
	@Transient
	private Node srcNode = null;

	@Transient
	private Node trgNode = null;

	@Column(name = "qualifier", length = 2048, nullable=true )
	private String qualifier = null;

	@Column(name = "flag")
	private int flag = 0;

	/**
	 * Starts as ENABLE_MASK alone (0x4), so a new dependency reports isEnabled true and
	 * isRootCause false until usage changes.
	 */
	@Column(name = "usage")
	private int usage = Dependency.ENABLE_MASK;

	@Column(name = "rank")
	private float rank = 0;

	@Column(name = "waittime")
	private int waitTime = 0;

	@Column(name = "precedence")
	private int precedence = 2;

	@Column(name = "primaryseverity")
	private int primarySeverity = 2;

	@Column(name = "viewid")
	protected int viewID = -1;

	@Column(name = "attributepairs", length = 512)
	private String attributePairs = null;

	/**
	 * Filled by parseQualifier; a null array means the key was absent, which the
	 * isDeviceType-style checks rely on.
	 */
	@Transient
	private String[] mDeviceTypes = null;

	@Transient
	private int[] mIntfTypes = null;

	@Transient
	private String[] mDeviceIp = null;

	@Transient
	private String[] mDeviceName = null;

	@Transient
	private boolean mSameInst = false;

	@Transient
	private boolean mSameSrcDest = false;

	@Transient
	private boolean mSameDevice = false;

	@Transient
	private boolean mSameSourceAgent = false;

	/**
	 * -1 means no SameNetwork key was parsed; isSameNetwork tests for exactly this value, so a
	 * parsed SameNetwork=-1 also reads as absent.
	 */
	@Transient
	private int mCompareUpto = -1;

	@Transient
	private boolean mSameESXHost = false;

	@Transient
	private boolean mSameResourcePool = false;

	public Dependency() {
	}

	public int getDependencyId() {
		return dependencyId;
	}

	public void setDependencyId(int pDep_Id) {
		this.dependencyId = pDep_Id;
	}

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	public Node getSrcNode() {
		return srcNode;
	}

	public void setSrcNode(Node pSrc_Node) {
		this.srcNode = pSrc_Node;
	}

	public Node getTrgNode() {
		return this.trgNode;
	}

	public void setTrgNode(Node dest_Node) {
		this.trgNode = dest_Node;
	}

	public String getQualifier() {
		return qualifier;
	}

	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
		// Reparses at once so the transient fields match the new string; null clears them all.
		parseQualifier();
	}

	public int getSrcNodeId() {
		return this.srcNodeId;
	}

	public void setSrcNodeId(int pSrc_Id) {
		this.srcNodeId = pSrc_Id;
	}

	public int getTrgNodeId() {
		return this.trgNodeId;
	}

	public void setTrgNodeId(int dest_Id) {
		this.trgNodeId = dest_Id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int pFlag) {
		this.flag = pFlag;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public int getPrecedence() {
		return precedence;
	}

	public void setPrecedence(int precedence) {
		this.precedence = precedence;
	}

	public int getPrimarySeverity() {
		return primarySeverity;
	}

	public void setPrimarySeverity(int primarySeverity) {
		this.primarySeverity = primarySeverity;
	}

	public int getViewID() {
		return viewID;
	}

	public void setViewID(int viewID) {
		this.viewID = viewID;
	}

	public String getAttributePairs() {
		return attributePairs;
	}

	public void setAttributePairs(String attributePairs) {
		this.attributePairs = attributePairs;
	}

	public int compareTo(Object obj) {
		Dependency paramDep = (Dependency) obj;

		// Orders by name only; if either name is null the result is 0, so a named and an unnamed
		// dependency compare as equal and keep their order under the stable Collections.sort used
		// by getGlobalDependency.
		if (name != null && paramDep.name != null) {
			return name.compareTo(paramDep.name);
		}
		else {
			return 0;
		}
	}

	public Integer hashKeyById() {
		// Boxed id that DependencyCache uses as this dependency's cache key.
		return new Integer(this.dependencyId);
	}

	public boolean isRootCause() {
		// True only when bit 0x1 is set; usage 0x5 is both root cause and enabled, while the
		// default 0x4 is enabled only.
		return ((this.usage & Dependency.ROOT_CAUSE_MASK) == ROOT_CAUSE_MASK);
	}

	public boolean isEnabled() {
		return ((this.usage & Dependency.ENABLE_MASK) == ENABLE_MASK);
	}

	public boolean isSameDevice() {
		return mSameDevice;
	}

	public boolean isSameSrcDest() {
		return mSameSrcDest;
	}

	public boolean isSameInst() {
		return mSameInst;
	}

	public boolean isDeviceType() {
		return mDeviceTypes != null;
	}

	public boolean isIntfType() {
		return mIntfTypes != null;
	}

	public boolean isDeviceIp() {
		return mDeviceIp != null;
	}

	public boolean isDeviceName() {
		return mDeviceName != null;
	}

	public boolean isSameSourceAgent() {
		return mSameSourceAgent;
	}

	public boolean isSameNetwork() {
		return mCompareUpto != -1;
	}

	private void resetQualifierInfo() {
		// Restores every parsed field to its declared default, so a reparse never keeps values
		// from an earlier qualifier.
		mDeviceTypes = null;
		mIntfTypes = null;
		mDeviceIp = null;
		mDeviceName = null;
		mSameInst = false;
		mSameSrcDest = false;
		mSameDevice = false;
		mSameSourceAgent = false;
		mCompareUpto = -1;
		mSameESXHost = false;
		mSameResourcePool = false;
	}

	protected void parseQualifier() {
		resetQualifierInfo();

		if (qualifier == null) {
			return;
		}

		// Tokens are separated by ';' and each is either key=v1,v2 or a bare keyword;
		// DeviceType=a,b;SameDevice;SameNetwork=3 gives mDeviceTypes {a, b}, mSameDevice true and
		// mCompareUpto 3.
		String[] toks = qualifier.split(";");
		for (int i = 0; i < toks.length; i++) {
			int indexOf = 0;
			// Needs at least one character before '='; a token starting with '=' falls to the bare
			// keyword checks and matches none.
			if ((indexOf = toks[i].indexOf('=')) > 0) {
				String keyword = toks[i].substring(0, indexOf);
				String values[] = toks[i].substring(indexOf + 1).split(",");

				// Keys match case-sensitively except RelatedVMs; unknown keys are ignored, and a
				// repeated array or SameNetwork key replaces the earlier value.
				if (keyword.compareTo("DeviceType") == 0) {
					mDeviceTypes = values;
				}
				else if (keyword.compareTo("IntfType") == 0) {
					mIntfTypes = new int[values.length];
					for (int j = 0; j < values.length; j++) {
						// A non-integer value makes Integer.parseInt throw out of parseQualifier,
						// after the reset and earlier tokens have already been applied.
						mIntfTypes[j] = Integer.parseInt(values[j]);
					}
				}
				else if (keyword.equalsIgnoreCase("RelatedVMs")) {
					// Only ESXHost and ResourcePool, in any case, set a flag; other values are
					// skipped.
					for (int j = 0; j < values.length; j++) {
						if (values[j].equalsIgnoreCase("ESXHost")) {
							this.mSameESXHost = true;
						}
						else if (values[j].equalsIgnoreCase("ResourcePool")) {
							this.mSameResourcePool = true;
						}
					}
				}
				else if (keyword.compareTo("IP") == 0) {
					mDeviceIp = values;
				}
				else if (keyword.compareTo("DeviceName") == 0) {
					mDeviceName = values;
				}
				else if (keyword.compareTo("SameNetwork") == 0) {
					// Only the first comma-separated value is read.
					mCompareUpto = Integer.parseInt(values[0]);
				}
			}
			else if (toks[i].compareTo("SameDevice") == 0) {
				mSameDevice = true;
			}
			else if (toks[i].compareTo("SameSrcDest") == 0) {
				mSameSrcDest = true;
			}
			else if (toks[i].compareTo("SameInst") == 0) {
				mSameInst = true;
			}
			else if (toks[i].compareTo("SameSourceAgent") == 0) {
				mSameSourceAgent = true;
			}
		}
	}

	public boolean isSameESXHost() {
		return this.mSameESXHost;
	}

	public boolean isSameResourcePool() {
		return this.mSameResourcePool;
	}

	/**
	 * Returns the parsed array itself, so caller changes alter this dependency's state.
	 */
	public String[] getmDeviceTypes() {
		return mDeviceTypes;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("Dep Id : ").append(dependencyId);
		sb.append(" Src Node : ").append(srcNodeId);
		sb.append(" Trg Node : ").append(trgNodeId);
		sb.append(" Flag : ").append(flag);
		sb.append(" Qualifier : ").append(qualifier);
		sb.append(" Name : ").append(name);
		sb.append(" Rank : ").append(rank);
		sb.append(" Precedence : ").append(precedence);

		return sb.toString();
	}
}
