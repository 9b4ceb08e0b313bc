/*
 * Holds one managed object for transfer: its two keys, timestamps, parent MOKey, attribute values
 * with their metadata per type, display and path names, CMDB identifiers and hierarchy sets. Two
 * objects are equal when their MOKeys match and their TSMOKeys carry the same server ID, while
 * sorting goes by display name through toString. getKey exposes the TSMOKey to ReferencedObject
 * users, and getHierarchyParent derives one parent from the hierarchy parent set.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

public class MO implements Serializable, Comparable, ReferencedObject 
{
    private static final long serialVersionUID = 1L;

    // Keys.
    private TSMOKey tsmoKey = TSMOKey.NULL;
    /**
     * MOKey.ZERO is (0, 0), the same value as MOKey.ROOT, so a fresh object's key equals its
     * default parent.
     */
    private MOKey moKey = MOKey.ZERO;

    // Timestamps object creation and last call.
    private long creationTime = 0;
    private long modifiedTime = 0;

    // Objects hierarchy.
    private MOKey parent = MOKey.ROOT;

    // The attribute values.
    private Map<AttributeKey, Object> attrValues = new HashMap<AttributeKey, Object>();
    /**
     * Maps each type's metadata to that type's list of attribute metadata.
     */
    private Map<MOTypeMeta, Vector<AttributeMeta>> attributeMeta = new HashMap<MOTypeMeta, Vector<AttributeMeta>>();

    // The display of the object.
    private String displayName = "";
    private String pathName = "";

    // storing SUPPSEUDO_FIELDS for module and submodule
    private Map supplementaryFieldMap = null;

    // IDs in the CMDB.
    private String cmdbReconId = "";
    private String cmdbInstaceId = "";
    private String cmdbDataSet = "";

    // Some additional object informations.
    private Set<TSMOKey> hierarchyParentList = null;
    /**
     * Both hierarchy sets and the supplementary map start null rather than empty, so their getters
     * return null until they are set.
     */
    private Set<TSMOKey> hierarchyChildren = null;

    private String appPath = null;

    // hierarchy fields, to be manually created; not part of
    // supplementaryNamefields
    private String lastName = null;

    private int flags = 0;
    private int deviceID = 0;

    public MO() {
        super();
    }


    public TSMOKey getTsmoKey() {
        return tsmoKey;
    }

    public void setTsmoKey(TSMOKey tsmoKey) {
        this.tsmoKey = tsmoKey;
    }

    public MOKey getMoKey() {
        return moKey;
    }

    public void setMoKey(MOKey moKey) {
        this.moKey = moKey;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public MOKey getParent() {
        return parent;
    }

    public void setParent(MOKey parent) {
        this.parent = parent;
    }

    /**
     * Returns the live map, so changes made through it change this object.
     */
    public Map<AttributeKey, Object> getAttrValues() {
        return attrValues;
    }

    public void setAttrValues(Map<AttributeKey, Object> attrValues) {
        this.attrValues = attrValues;
    }

    public Map<MOTypeMeta, Vector<AttributeMeta>> getAttributeMeta() {
        return attributeMeta;
    }

    public void setAttributeMeta(Map<MOTypeMeta, Vector<AttributeMeta>> attributeMeta) {
        this.attributeMeta = attributeMeta;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public Map getSupplementaryFieldMap() {
        return supplementaryFieldMap;
    }

    public void setSupplementaryFieldMap(Map supplementaryFieldMap) {
        this.supplementaryFieldMap = supplementaryFieldMap;
    }

    public String getCmdbReconId() {
        return cmdbReconId;
    }

    public void setCmdbReconId(String cmdbReconId) {
        this.cmdbReconId = cmdbReconId;
    }

    public String getCmdbInstaceId() {
        return cmdbInstaceId;
    }

    public void setCmdbInstaceId(String cmdbInstaceId) {
        this.cmdbInstaceId = cmdbInstaceId;
    }

    public String getCmdbDataSet() {
        return cmdbDataSet;
    }

    public void setCmdbDataSet(String cmdbDataSet) {
        this.cmdbDataSet = cmdbDataSet;
    }

    public Set<TSMOKey> getHierarchyParentList() {
        return hierarchyParentList;
    }

    public void setHierarchyParentList(Set<TSMOKey> hierarchyParentList) {
        this.hierarchyParentList = hierarchyParentList;
    }

    public Set<TSMOKey> getHierarchyChildren() {
        return hierarchyChildren;
    }

    public void setHierarchyChildren(Set<TSMOKey> hierarchyChildren) {
        this.hierarchyChildren = hierarchyChildren;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public String toString() {
        // The display name is also the sort key used by compareTo.
        return displayName;
    }


    @Override
    public boolean equals(Object o) {
        // A null or non-MO argument gives false here.
        if (!(o instanceof MO))
            return false;
        MO mo = (MO) o;
        // The MOKey test tolerates null, but the server ID test calls getTsmoKey() on both
        // objects, so each needs a non-null TSMOKey. Example: MOKey 5 7 on server 1 and the same
        // MOKey on server 2 are not equal.
        if (Objects.equals(mo.getMoKey(), this.getMoKey())
                && mo.getTsmoKey().getServerID() == this.getTsmoKey().getServerID()) {
            return true;
        } 
        return false;

    }


    /**
     * Uses the same fields as equals. A null TSMOKey makes this throw.
     */
    @Override
    public int hashCode() {
        // Hashes the MOKey and the server ID together, so objects that are equal under equals get
        // the same hash.
        return Objects.hash(getMoKey(), getTsmoKey().getServerID());
    }


    @Override
    public int compareTo(Object o) {
        // Orders by comparing this display name with the other object's toString(), in
        // case-sensitive String order, so "Disk" sorts before "disk". Any object is accepted, and
        // objects with equal display names compare as 0 even when their keys differ.
        return toString().compareTo(o.toString());
    }


    @Override
    public Key getKey() {
        // Returns the TSMOKey, not the MOKey.
        return tsmoKey;
    }

    /**
     * Returns ROOT when the parent set is null or empty. Otherwise it takes the first element.
     */
    public TSMOKey getHierarchyParent() {
        TSMOKey retMOKey = TSMOKey.ROOT;
        if (hierarchyParentList == null) {
            retMOKey = TSMOKey.ROOT;
        } else if (hierarchyParentList.size() > 0) {

            // First means first in the iteration order of the Set the caller supplied.
            TSMOKey firstElementTSMOKey = (TSMOKey) hierarchyParentList.toArray()[0];

            // a missing or null first parent falls back to ROOT
            if (firstElementTSMOKey == null || TSMOKey.NULL.equals(firstElementTSMOKey)
                    || MOKey.NULL.equals(firstElementTSMOKey.getMoKey())) {
                firstElementTSMOKey = TSMOKey.ROOT;
            }
            retMOKey = firstElementTSMOKey;
        }
        return retMOKey;
    }
}
