package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * MO type information includes object's meta information like type details and attributes list.
 */
public class MOTypeInfo implements Serializable 
{
    private static final long serialVersionUID = 1L;

    private int serverID;

    /**
     * These fields are package-visible, so code in this package can change them without the lock.
     */
    MOTypeMeta mMOTypeMeta;
    List<AttributeMeta> mAttributeL = new ArrayList<AttributeMeta>();
    MOTypeMeta[] mChildren;
    MOTypeMeta[] mDisplayableChildren;
    Collection<MOTypeMeta> mChildrenCollection;
    MOTypeMeta[] mDescendant;

    public MOTypeInfo(MOTypeMeta moType) {
        mMOTypeMeta = moType;
    }

    public void setMOType(MOTypeMeta moType) {
        mMOTypeMeta = moType;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public MOTypeMeta getMOTypeMeta() {
        return mMOTypeMeta;
    }

    /**
     * Adds an attribute; a default display attribute also becomes the type's default display attribute.
     */
    public void addAttribute(AttributeMeta attrMeta) {
        // Add and remove take this lock, as do some of the read methods below.
        synchronized (mAttributeL) {
            mAttributeL.add(attrMeta);

            // A later default-display attribute replaces an earlier one as the type's default.
            // mMOTypeMeta must be non-null here.
            if (attrMeta.isDefaultDisplayName()) {
                mMOTypeMeta.setDefaultDisplayAttribute((AttributeKey) attrMeta.getKey());
            }
        }
    }

    public void removeAttribute(AttributeMeta attrMeta) {
        synchronized (mAttributeL) {
            // Removes only the first entry that equals attrMeta.
            mAttributeL.remove(attrMeta);
        }
    }

    /**
     * Returns the attributes for the managed object type in an array of attributes.
     * 
     * @return the attributes for the managed object type in an array of attributes.
     */
    public AttributeMeta[] getAttributes() {
        // Returns a fresh array, so callers cannot change the stored list through it.
        if (mAttributeL == null) {
            return new AttributeMeta[0];
        }

        AttributeMeta[] attrArray;
        synchronized (mAttributeL) {
            attrArray = new AttributeMeta[mAttributeL.size()];
            mAttributeL.toArray(attrArray);
        }

        return attrArray;
    }

    /**
     * Returns the attributes for the managed object type in a list as attributes.
     * 
     * @return the attributes for the managed object type in a list.
     */
    public List<AttributeMeta> getAttributesAsList() {
        // A copy, so changes to the returned list do not reach this object.
        List<AttributeMeta> attrsList = new ArrayList<AttributeMeta>();

        if (mAttributeL != null) {
            attrsList.addAll(mAttributeL);
        }

        return attrsList;
    }

    /**
     * Checks whether a displayable attribute of the given type exists.
     */
    public boolean hasAttrsOfType(AttributeMetaType type) {
        ListIterator<AttributeMeta> i = mAttributeL.listIterator();
        while (i.hasNext()) {
            AttributeMeta attr = i.next();
            if (attr.isDisplayable() && (type.equals(AttributeMetaType.ANY) || attr.getType().equals(type))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the properties by type.
     * 
     * @param type
     *            the application constant {@link AttributeMetaType}
     */
    public AttributeMeta[] getAttrs(AttributeMetaType type) {
        if (mAttributeL == null) {
            return new AttributeMeta[0];
        }

        List<AttributeMeta> v = new ArrayList<AttributeMeta>();
        synchronized (mAttributeL) {
            ListIterator<AttributeMeta> i = mAttributeL.listIterator();

            while (i.hasNext()) {
                AttributeMeta am = i.next();
                if (type.equals(AttributeMetaType.ANY) || am.getType().equals(type)) {
                    v.add(am);
                }
            }
        }

        AttributeMeta[] amA = new AttributeMeta[v.size()];
        v.toArray(amA);

        return amA;
    }

    /**
     * Gets the properties by type.
     * 
     * @param types
     *            the application constants {@link AttributeMetaType}
     */
    public AttributeMeta[] getAttrs(AttributeMetaType[] types) {
        if (mAttributeL == null) {
            return new AttributeMeta[0];
        }

        List<AttributeMeta> v = new ArrayList<AttributeMeta>();
        ListIterator<AttributeMeta> i = mAttributeL.listIterator();

        while (i.hasNext()) {
            AttributeMeta am = i.next();
            for (AttributeMetaType type : types) {
                if (type.equals(AttributeMetaType.ANY) || am.getType().equals(type)) {
                    v.add(am);
                    break;
                }
            }
        }

        AttributeMeta[] attrArray = new AttributeMeta[v.size()];
        v.toArray(attrArray);

        return attrArray;
    }

    @Override
    public String toString() {
        // Throws if no MOTypeMeta has been set.
        return mMOTypeMeta.getDisplayName() + "_" + mMOTypeMeta.getUniqueName();
    }
}
