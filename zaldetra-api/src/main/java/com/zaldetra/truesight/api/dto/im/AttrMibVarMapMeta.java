package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;

/***********************************************************************************
*
* Class that is used inside MOType to store information about attributes
***********************************************************************************/
public class AttrMibVarMapMeta
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    /////////////////////////
    // Definitions & Class variables
    /////////////////////////
    private int       mAttrId = 0;
    /**
     * Strings default to "" rather than null, numbers to zero and the type to UNKNOWN, so a new
     * instance can be read before any setter runs.
     */
    private int       mMOTypeId = 0;
    private String    mUniqueName = "";
    private String    mMibVarName = "";
    private String    mMibVarType = "";
    private int       mDataLength = 0;
    
    // scale and other stuff
    private AttributeMetaType                mAttrType  = AttributeMetaType.UNKNOWN;
    private char              mOperator = 0;

    private String    mSecMibVarName = "";
    private String    mSecMibVarType = "";
    private int       mCalculationType = 0;
    private char      mScaleOperator = 0;
    private double    mScaleFactor = 0.0;
    
    // bit variables flags
    private static final int IndexMask              = 0x1; // marks attribute as index
    private static final int PartOfLevelMask    = 0x2; // marks attribute as part of the label
    private static final int RawMask                   = 0x4; // raw calculation
    private static final int RatedMask               = 0x8; // rated calculation
    private static final int SecMibVarCfgMask     = 0x10;
    
    /**
     * The five boolean flags live only in this mask, so setMask and getMask move all of them at
     * once.
     */
    private int       mMask = 0;

    /////////////////////////
    // Public Interface
    /////////////////////////
    /*************************************************
     * Public Constructor
     *************************************************/
    public AttrMibVarMapMeta()
    {
    }
    /**
     * @return the id
     */
    public int getAttrId() {
        return mAttrId;
    }


    /**
     * @param id the mAttrId to set
     */
    public void setAttrId(int id) {
        this.mAttrId = id;
    }

    /**
     * @return the mMOTypeId
     */
    public int getMOTypeId() {
        return mMOTypeId;
    }


    /**
     * @param id the id to set
     */
    public void setMOTypeId(int id) {
        this.mMOTypeId = id;
    }
    
    
    /**
     * @return the uniqueName
     */
    public String getUniqueName() {
        return mUniqueName;
    }


    /**
     * @param uniqueName the uniqueName to set
     */
    public void setUniqueName(String uniqueName) {
        this.mUniqueName = uniqueName;
    }
    
    
    /**
     * @return the mibVarName
     */
    public String getMibVarName() {
        return mMibVarName;
    }


    /**
     * @param mibVarName the mibVarName to set
     */
    public void setMibVarName(String mibVarName) {
        this.mMibVarName = mibVarName;
    }
    
    
    /**
     * @return the mibVarType
     */
    public String getMibVarType() {
        return mMibVarType;
    }


    /**
     * @param mibVarType the mibVarType to set
     */
    public void setMibVarType(String mibVarType) {
        this.mMibVarType = mibVarType;
    }
    
    
    /**
     * @return the dataLength
     */
    public int getDataLength() {
        return mDataLength;
    }


    /**
     * @param dataLength the dataLength to set
     */
    public void setDataLength(int dataLength) {
        this.mDataLength = dataLength;
    }

    
    /**
     * @return the attrType
     */
    public AttributeMetaType getAttrType() {
        return mAttrType;
    }


    /**
     * @param attrType the attrType to set
     */
    public void setAttrType(AttributeMetaType attrType) {
        this.mAttrType = attrType;
    }
    
    
    /**
     * @return the operator
     */
    public char getOperator() {
        return mOperator;
    }


    /**
     * @param operator the operator to set
     */
    public void setOperator(char operator) {
        this.mOperator = operator;
    }
    
    
    /**
     * @return the secMibVarName
     */
    public String getSecMibVarName() {
        return mSecMibVarName;
    }


    /**
     * @param secMibVarName the secMibVarName to set
     */
    public void setSecMibVarName(String secMibVarName) {
        this.mSecMibVarName = secMibVarName;
    }
    
    /**
     * @return the secMibVarType
     */
    public String getSecMibVarType() {
        return mSecMibVarType;
    }


    /**
     * @param secMibVarType the secMibVarType to set
     */
    public void setSecMibVarType(String secMibVarType) {
        this.mSecMibVarType = secMibVarType;
    }
    
    
    /**
     * @return the scaleOperator
     */
    public char getScaleOperator() {
        return mScaleOperator;
    }


    /**
     * @param scaleOperator the scaleOperator to set
     */
    public void setScaleOperator(char scaleOperator) {
        this.mScaleOperator = scaleOperator;
    }
    
    
    /**
     * @return the scaleFactor
     */
    public double getScaleFactor() {
        return mScaleFactor;
    }


    /**
     * @param scaleFactor the scaleFactor to set
     */
    public void setScaleFactor(double scaleFactor) {
        this.mScaleFactor = scaleFactor;
    }
    
    
    public boolean isIndex(){
        // The "> 0" test works because every mask is a positive power of two. A flag on the sign
        // bit (0x80000000) would give a negative result and read as false.
        return (mMask & IndexMask) > 0;
    }


    public boolean isPartOfLabel(){
        return (mMask & PartOfLevelMask) > 0;
    }
    
    
    public boolean isRawCalculation(){
        return (mMask & RawMask) > 0;
    }
    
    
    public boolean isRatedCalculation(){
        return (mMask & RatedMask) > 0;
    }
    
    
    public boolean isSecMibVarCfg(){
        return (mMask & SecMibVarCfgMask) > 0;
    }


    /**
     * Each setter changes only its own bit. For example, mask 0x5 (index and raw) becomes 0x4
     * after setIndex(false).
     */
    public void setIndex(boolean d){
        if(d)
            mMask |= IndexMask;
        else
            mMask &= ~IndexMask;
    }


    public void setPartOfLabel(boolean d){
        if(d)
            mMask |= PartOfLevelMask;
        else
            mMask &= ~PartOfLevelMask;
    }
    
    
    /**
     * Nothing here keeps rated and raw exclusive, so both bits can be set together.
     */
    public void setRatedCalculation(boolean d){
        if(d)
            mMask |= RatedMask;
        else
            mMask &= ~RatedMask;
    }
    
    
    public void setRawCalculation(boolean d){
        if(d)
            mMask |= RawMask;
        else
            mMask &= ~RawMask;
    }
    
    
    public void setSecMibVarCfg(boolean d){
        if(d)
            mMask |= SecMibVarCfgMask;
        else
            mMask &= ~SecMibVarCfgMask;
    }


    public int getMask() {
        return mMask;
    }


    /**
     * Replaces every flag at once. Bits above 0x10 are stored and returned by getMask, but no
     * is-method reads them.
     */
    public void setMask(int mMask) {
        this.mMask = mMask;
    }
    
}
