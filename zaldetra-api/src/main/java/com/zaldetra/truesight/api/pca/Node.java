/*
 * Maps a row of the node table, identified by nodeId and carrying a name, attribute-set id and
 * type, and a flag. In memory it also keeps one attribute-set MO per server id.
 * DependencyCache.addAttrSetMO finds the node whose name equals the MO display name and passes the
 * MO to addAttrSetMO. NodeHandler.contains later reads the MO for a server to decide whether the
 * node covers an attribute.
 */
package com.zaldetra.truesight.api.pca;

import com.zaldetra.truesight.api.dto.im.MO;

import java.io.Serializable;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "node", uniqueConstraints = @UniqueConstraint(name = "UK_PR_NODE_NODE_ID", columnNames = "nodeid"))
public class Node implements Serializable, Cloneable, Comparable<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * MO type id an MO must carry for addAttrSetMO to keep it; NodeHandler also uses it to look up
     * attribute metadata.
     */
    public static final int ATTR_SET_MOTYPEID = 150;
    /**
     * Unique name of the attribute that NodeHandler reads as the list of attribute keys in an
     * attribute-set MO.
     */
    public static final String ATTR_SET_LIST_ATTR_UNIQUENAME = "AttributeList";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "nodeid", nullable = false)
    private int nodeId = 0;

    @Column(name = "name", nullable = false, length = 256)
    private String name = null;

    @Column(name = "attrsetid")
    private int attrSetId = 0;

    @Column(name = "attrsettype")
    private int attrSetType = 0;

    @Column(name = "flag")
    private int flag = 0;

    @Transient
    private HashMap<Integer, MO> assocAttrSetMOs = new HashMap<>();

    public Node() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getAttrSetId() {
        return attrSetId;
    }

    public void setAttrSetId(int attrSetId) {
        this.attrSetId = attrSetId;
    }

    public int getAttrSetType() {
        return attrSetType;
    }

    public void setAttrSetType(int attrSetType) {
        this.attrSetType = attrSetType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Integer hashKey() {
        return new Integer(this.nodeId);
    }

    public int hashCode() {
        // Hash comes from the node id alone, so nodes with the same id hash alike whatever their
        // names.
        return hashKey().hashCode();
    }

    public HashMap<Integer, MO> getAssocAttrSetMOs() {
        // Returns the live map, so changes by callers change this node.
        return assocAttrSetMOs;
    }

    public void setAssocAttrSetMOs(HashMap<Integer, MO> assocAttrSetMOs) {
        this.assocAttrSetMOs = assocAttrSetMOs;
    }

    public void addAttrSetMO(MO mo) {
        if (null != mo) {
            // Keeps only MOs with a non-null key of type ATTR_SET_MOTYPEID; a second MO for the
            // same server id replaces the first.
            if (!mo.getTsmoKey().isNull() && (mo.getTsmoKey().getMoKey().getMOTypeId() == ATTR_SET_MOTYPEID)) {
                int serverID = mo.getTsmoKey().getServerID();
                assocAttrSetMOs.put(serverID, mo);
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        Node paramNode = (Node) o;

        // Orders by name; when either name is null the nodes compare as 0.
        if (name != null && paramNode.name != null) {
            return name.compareTo(paramNode.name);
        }
        return 0;
    }
}
