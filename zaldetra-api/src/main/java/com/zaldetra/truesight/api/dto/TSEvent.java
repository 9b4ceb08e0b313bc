package com.zaldetra.truesight.api.dto;

import com.zaldetra.sas.domain.Attribute;
import com.zaldetra.sas.domain.DataType;
import com.zaldetra.sas.domain.Enumeration;
import com.zaldetra.sas.domain.EnumerationElement;
import com.zaldetra.sas.domain.Event;
import com.zaldetra.sas.domain.EventClass;
import com.zaldetra.sas.domain.NGPEventAttributeMap;
import com.zaldetra.sas.domain.NGPEventAttributeMapWithArray;
import com.zaldetra.sas.domain.Severity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Provides Access to Events, Event Attributes and their Data Types
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TSEvent implements Event {
    /**
     * Identity of an event is its mc_ueid value (see equals and hashCode); the other fields are
     * not compared.
     */
    private static final long serialVersionUID = 1L;
    protected String _cellId = null;
    protected String _cellName = null;
    protected String _className = null;
    protected Map<String,Object> _attributes = null;
    protected EventClass _rootClass = null;
    protected Map<String, Enumeration> _enums = null;
    private int _localID = -1;
    private int _mDeviceId = 0;
    private String event_id =  null;
    private int serverID;

    public TSEvent() {
    	// Only the no-arg constructor always creates its own attribute map, so setAttribute works
    	// without further setup.
    	_attributes = new HashMap<String,Object>();
    }
    
    public TSEvent(	String cellName, String className, Map<String,Object> attributes, 
    				EventClass rootClass, Map<String, Enumeration> enums) {
    	_cellName = cellName;
    	// The caller's map is kept by reference, not copied, so the CLASS entry below is written
    	// into it. It must be non-null whenever className is non-empty.
    	_attributes = attributes;
    	_rootClass = rootClass;
    	_enums = enums;
    	_className = className;
    	// Cell and class names are interned so events with equal names share one String instance.
    	if(_cellName != null)
    		_cellName = _cellName.intern();
    	if(null != _className && _className.length() > 0){
    		_className = _className.intern();
    		_attributes.put("CLASS", _className);
    	}
    }
    
    public TSEvent(String className, Map<String,Object> attributes, EventClass rootClass, Map<String, Enumeration> enums) {
    	_className = className;
    	_attributes = attributes;
    	_rootClass = rootClass;
    	_enums = enums;
    	if(null != _className && _className.length() > 0){
    		_className = _className.intern();
    		_attributes.put("CLASS", _className);
    	}
    }
    
    /**
     * With bAddCLASSToAttribMap false, any existing CLASS key is removed. A null or empty
     * className leaves the map untouched either way.
     */
    public TSEvent(final String cellName, final String className, final Map<String,Object> attributes, final boolean bAddCLASSToAttribMap) {
    	_cellName = cellName;
    	_attributes = attributes;
    	if(_cellName != null)
    		_cellName = _cellName.intern();
    	_className = className;
    	if(null != _className && _className.length() > 0){
    		_className = _className.intern();
    		if(true == bAddCLASSToAttribMap)
    			_attributes.put("CLASS", _className);
    		else{
    			_attributes.remove("CLASS");
			}
		}
    }
    public TSEvent(final String cellName, final String className, final Map<String,Object> attributes) {
        // Delegates with true, so CLASS is added to the map.
        this(cellName, className, attributes, true);
    }

    public TSEvent(String className, Map<String,Object> attributes) {
    	_className = className;
    	_attributes = attributes;
    	// Unlike the constructors above, a null map is replaced by an empty HashMap.
    	if(_attributes == null){
    		_attributes = new HashMap<String,Object>();
    	}
    	if(null != _className && _className.length() > 0){
    		_className = _className.intern();
    		_attributes.put("CLASS", _className);
    	}
    }
    
    public TSEvent(String className) {
        _className = className;
        _attributes = new HashMap<String, Object>();
        if(null != _className && _className.length() > 0){
            _className = _className.intern();
            _attributes.put("CLASS", _className);
        }
    }
    
    public TSEvent(Map<String,Object> attributes){
    	// No class name is given here, so CLASS is neither added nor removed.
    	_attributes = attributes;
    	if(_attributes == null){
    		_attributes = new HashMap<String,Object>();
    	}
    }

    public TSEvent(Event copy){
    	if (copy instanceof TSEvent){
    		TSEvent other = (TSEvent) copy;
    		// The array-backed map type is tested first so it is copied with its own constructor.
    		// An NGPEventAttributeMap keeps its type; any other map is copied into a HashMap.
    		if ((other._attributes) != null && other._attributes instanceof NGPEventAttributeMapWithArray)
    			_attributes = new NGPEventAttributeMapWithArray((NGPEventAttributeMapWithArray)other._attributes);
    		else if (other._attributes == null || other._attributes instanceof NGPEventAttributeMap)
    			_attributes = new NGPEventAttributeMap((NGPEventAttributeMap)other._attributes);
    		else
    			_attributes = new HashMap<String, Object>(other._attributes);
    		_cellId = other._cellId;
    		_cellName = other._cellName;
    		_className = other._className;
    		if (other._enums != null)
    			_enums = new HashMap<String, Enumeration>(other._enums);
    		_localID = other._localID;
    		_mDeviceId = other._mDeviceId;
    		_rootClass = other._rootClass;
    		event_id = other.event_id;
    	} else {
    		_attributes = new HashMap<String, Object>();
    		// Any other Event has its entries copied one by one into a HashMap; the values
    		// themselves are shared.
    		for (String key:copy.getAttributes().keySet())
    			_attributes.put(key, copy.getAttributes().get(key));
    		_cellName = copy.getCellName();
    		_className = copy.getClassName();
    		if (copy.getEnum() != null)
    			_enums = new HashMap<String, Enumeration>(copy.getEnum());
    		_localID = copy.getID();
    		_mDeviceId = copy.getDeviceId();
    		_rootClass = copy.getRootClass();
    		event_id = copy.getEventID();
    	}
    }

    
    /**
     * Returns the name of the cell this event came from.
     * 
     * @return Name of the source cell.
     */
    public String getCellName() {
        return _cellName;
    }

    public String getCellId() {
        return _cellId;
    }


    /**
     * Returns the class name of this event.
     * @return The class name of this event.
     */
    public String getClassName() {
        return _className;
    }

    public String getCIID(){
        String ciId = null;
        Object obj = _attributes.get("mc_smc_id");
        if (obj == null)
            return ciId;
        // mc_smc_id must hold a String; any other type fails the cast.
        return (String)obj;
    }
    
    /**
     * Returns the global event-id of this event
     *  
     * @return value of mc_ueid from map
     */
    public String getEventID() {
    	// The first non-null mc_ueid is cached. Later changes to mc_ueid in the map are not seen,
    	// while an absent id is looked up again on each call.
    	if (event_id != null)
    		return event_id;
		event_id = (String)_attributes.get("mc_ueid"); //$NON-NLS-1$
		
		return event_id;
    }
    
    public int getID() {
        return _localID;
    }

    public void setID(final int id) {
        _localID = id;
    }

    /**
     * Retrieve the reception date of this event, read as seconds since the epoch.
     * @return The reception date of this event, or <code>null</code>
     * if the event has no reception date.
     */
    public Date getReceptionDate() {
        Object object = _attributes.get("date_reception");
        if(object == null)
        	return null;
        String time = object.toString();
        Date date = null;
        if (time != null) {
        	// Seconds become milliseconds by appending three zeros to the text, e.g. "1700000000"
        	// gives 1700000000000 ms. A non-numeric value throws NumberFormatException.
        	date = new Date(Long.parseLong(time+"000"));
        }

        return date;
    }

    public Severity getSeverity() {
        String severity = null;
        
        severity = (String) _attributes.get("severity");
        if(severity == null && _rootClass != null){
        	Attribute attr = _rootClass.getAttribute("severity"); //$NON-NLS-1$
        	if(attr != null){
        		severity = attr.getDefault();
        	}
        }
        
        
        // Without an enum map there is nothing to match against, so no severity.
        if(_enums == null) {
        	return null;
        } 
        
        // When enums are set, a SEVERITY enumeration must be present. A severity missing from the
        // map and without a root class default stays null, matches no element, and gives null.
        Enumeration sevEnum = _enums.get("SEVERITY");
        for(EnumerationElement sevElem : sevEnum.getEnumeration()) {
        	String sevValue = sevElem.getValue();
        	if(sevValue != null && sevValue.equals(severity))
        		return (Severity)sevElem;
        }
        return null;
    }

    public EventClass getEventClass() {
        String name = getClassName();
        if (null == name) {
            return null;
        }
        if(_rootClass == null)
        	return null;
        // The root class is returned when it is itself the event's class; otherwise its
        // descendants are searched by name.
        if (_rootClass.getName().equals(name)) {
            return _rootClass;
        }
        return _rootClass.findChildByName(name);
    }

    /**
     * Returns the names of all the attributes that were specified in the event.  
     * It should be noted that certain event attributes may pick up default 
     * values based on the event class, and those attribute names will
     * not be returned in this list.  If you wish to access these attributes,
     * get the event class with {@link #getEventClass()} and get the
     * attributes from there.
     * @return A <code>String[]</code> object with the names of the attributes.
     */
    public String[] getAttributeNames() {
        // This is a snapshot; later changes to the map do not show in the returned array.
        String[] attributeNames = new String[_attributes.size()];
        
        _attributes.keySet().toArray(attributeNames);

        return attributeNames;
    }

    /**
     * Get the map of attribute names and values for this event
     * 
     * @return The attribute map.
     */
    public Map<String, Object> getAttributes(){
    	// This is the live map, so changes to it change this event.
    	return _attributes;
    }
    
    
    /**
     * Returns the value of the named attribute. If an attribute name is presented 
     * which doesn't exist in the Event, the root class attribute list will be consulted,
     * and if it exists there, the default (if any) will be returned. 
     * 
     * @param name name of the attribute queried.
     * 
     * @return the value of the attribute if found in the event or the root class, null otherwise.
     */
    public Object getAttributeValue(final String name) {
        Object attribValue = null;

        attribValue = _attributes.get(name);
        // The default is used only when the map has no value (or a null one). It is read from the
        // root class, not the event's own class.
        if (attribValue == null && _rootClass != null) {
            if(_rootClass.getAttribute(name) != null){
                Attribute attr = _rootClass.getAttribute(name);
                attribValue = attr.getDefault();
            }
        }

        return attribValue;
    }
    
    /**
     * @param name name of the attribute queried. 
     * @return the value of the attribute as a string if found in this event,
     * otherwise the root class default, or null.
     */
    public String getAttributeStringValue(final String name){
    	// A null or blank name returns null without any lookup.
    	if(null != name && name.trim().length() > 0){
        	String strAttribValue = null;
        	Object objAttrib = _attributes.get(name);
        	
        	if(null != objAttrib){
        		strAttribValue = objAttrib.toString();
        	}else if(_rootClass != null && _rootClass.getAttribute(name) != null){
                    Attribute attr = _rootClass.getAttribute(name);
                    strAttribValue = attr.getDefault();
        	}
        	
        	return strAttribValue;
    	}
    	return null;
    }
    
    public DataType getAttributeType(String name) {
        // The type comes from the event's resolved class, unlike values, whose defaults come from
        // the root class.
        Attribute attr = getAttribute(name);
        if (attr == null) {
            return null;
        }
        return attr.getDataType();
    }
    
    public Object getAttributeValueByDataType(String name) {
    	Object objAttribValue = null;
    	String strDataType=null;
    	objAttribValue = getAttributeValue(name);
    	// When the attribute map is an NGPEventAttributeMapWithArray its root class is used,
    	// otherwise _rootClass. The attribute must be defined on that class.
    	EventClass eventClass = (_attributes instanceof NGPEventAttributeMapWithArray)
    			? ((NGPEventAttributeMapWithArray)_attributes).getRootClass() : _rootClass;
    	if(objAttribValue != null && eventClass!= null) {
    		String strAttribValue = objAttribValue.toString().trim();
    		strDataType= eventClass.getAttribute(name).getDataType().getTypeName();
    		// Empty text and String or unknown types are returned unchanged; numeric text that
    		// does not parse throws NumberFormatException.
    		if(DataType.DATE.getTypeName().equals(strDataType) && strAttribValue.length() > 0){
    			objAttribValue = Long.valueOf(strAttribValue);
    		}else if(DataType.INTEGER.getTypeName().equals(strDataType) && strAttribValue.length() > 0){
    			objAttribValue = Integer.valueOf(strAttribValue);
    		}else if(DataType.REAL.getTypeName().equals(strDataType) && strAttribValue.length() > 0){
    			objAttribValue = Float.valueOf(strAttribValue);
    		}else if(DataType.BOOLEAN.getTypeName().equals(strDataType) && strAttribValue.length() > 0){
    			objAttribValue = Boolean.valueOf(strAttribValue);
    		}
    		//String and unknowns
    	}
    	
    	
    	return objAttribValue;
    }

    /**
     * Check to see if an event has an attribute.
     * @param name Name of the attribute to check
     * @return <code>true</code> if the attribute exists, <code>false</code> otherwise.
     */
    public boolean hasAttribute(final String name) {
        // True means the event class defines the attribute, not that this event holds a value for
        // it.
        Attribute attr = getAttribute(name);
        if (attr == null) {
            return false;
        }
        return true;
    }

    private Attribute getAttribute(final String name) {
        EventClass thisClass = getEventClass();
        if (thisClass == null) {
            return null;
        }
        return thisClass.getAttribute(name);
    }

    public String toString() {
        Date receptionDate = getReceptionDate();
        return "Event id: " + getEventID() + ", severity: " + getSeverity() + ", date reception: " 
        		+ (receptionDate != null? receptionDate.toString() : "null")  + ", status: " +   getAttributeStringValue("status"); 
    }

    public void  setAttribute(final String strAttributeName, final Object objAttributeValue){
        // Null or blank names and null values are ignored, so this cannot clear an attribute.
        if(null != strAttributeName && strAttributeName.trim().length() > 0
                && null != objAttributeValue){
            _attributes.put(strAttributeName, objAttributeValue);
        }
        
        
    }
    
    public void  setAttributes(final Map<String,Object> mapAttribueAndVlaues){
        if(null == mapAttribueAndVlaues){
            return;
        }
        
        for(Map.Entry<String, Object> slot : mapAttribueAndVlaues.entrySet()){
            String strAttributeName     = slot.getKey();
            Object objAttributeValue    = slot.getValue();
            
            if(objAttributeValue != null){
                this.setAttribute(strAttributeName, objAttributeValue);
            }
        }
        
        
        
    }
    
    /**  Get the Monitor Object Type ID(pn_object_class_id) attribute value from the attribute map
     * @return Integer
     * 
     * <br>     -1  ---> Error or not found or "N/A" or negative value
     */
    public int getMonitorType(){
        int nMOTypeID   = -1;  /**    default value   */
        
        // Read through getAttributeValue, so a root-class default also counts.
        Object objMOType = this.getAttributeValue("pn_object_class_id");
        if(null == objMOType)   return nMOTypeID;
        
        String strMOtype = ""+ objMOType;
        try{
            // Any value type is converted via its text, e.g. " 42 " gives 42. Negative or
            // unparsable values such as "N/A" give -1.
            nMOTypeID = Integer.parseInt(strMOtype.trim());
            if(nMOTypeID < 0){
                nMOTypeID = -1;
            }
        }catch (NumberFormatException e) {
            nMOTypeID = -1;
        }
        
        return nMOTypeID;
    }
    
    /**  Get the Monitor Object Instance ID(pn_object_id) attribute value from the attribute map
     * @return Integer
     * 
     * <br>     -1  ---> Error or not found or "N/A" or negative value
     */
    public int getMonitorInstance(){
        int nMOInstanceID = -1;
        // Same rules as getMonitorType: the default counts, and negative or unparsable values give
        // -1.
        Object objMOInstance =  this.getAttributeValue("pn_object_id");
        if(null == objMOInstance)   return nMOInstanceID;
        
        String strMOInstance = ""+objMOInstance;
        
        try{
            nMOInstanceID = Integer.parseInt(strMOInstance.trim());
            if(nMOInstanceID < 0){
                nMOInstanceID = -1;
            }
        }catch (NumberFormatException e) {
            nMOInstanceID = -1;
        }
        
        return nMOInstanceID;
    }
    
    /**
     *   convert Attribute KV Map to String
     * @return KV String with semicolon separator
     */
    public String getLogMsg(){
        StringBuilder strBuilder = new StringBuilder();
        
        try{
        	for(Object key : _attributes.keySet()){
                Object value = _attributes.get(key);
                strBuilder.append(key + "=" + value + ";");
            }
            
        	// Drops the trailing ';', e.g. {a=1, b=2} gives "a=1;b=2", in map iteration order. For
        	// an empty map lastIndexOf is -1, deleteCharAt throws, and "" is returned.
        	strBuilder = strBuilder.deleteCharAt(strBuilder.lastIndexOf(";"));
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return strBuilder.toString();
    }

    public void setCellName(final String cellName) {
        if(cellName != null)
            this._cellName = cellName.intern();
        else
            this._cellName = null;
    }

    public void setClassName(final String className) {
        if(className != null)
            this._className = className.intern();
        else
            this._className = null;
    }

    /**
     * @return the _enums
     */
    public Map<String, Enumeration> getEnum() {
        return _enums;
    }

    /**
     * @param enums the _enums to set
     */
    public void setEnum(final Map<String, Enumeration> enums) {
        this._enums = enums;
    }

    public void setCellId(final String s){
        _cellId = s;
    }

    /**
     * @return the _rootClass
     */
    public EventClass getRootClass() {
        return _rootClass;
    }
    
    /**
     * @param eventClass the _rootClass to set
     */
    public void setRootClass(final EventClass eventClass) {
        this._rootClass = eventClass;
    }

    /**
     * Get the device ID (mc_host_id) for the event, cached once it has been parsed.
     * @return Integer
     *  <br>     0 ---  no mc_host_id or a value that cannot be parsed
     */
    public int getDeviceId(){
         
        // 0 doubles as "not parsed yet", so a missing, unparsable or 0 mc_host_id is parsed again
        // on every call.
        if(_mDeviceId != 0){
              return _mDeviceId;    /***    already parsed    */
        }
        
        try{
            String mcHostID = getAttributeStringValue("mc_host_id");
            if(mcHostID != null && !mcHostID.isEmpty())
                _mDeviceId = Integer.parseInt("" + mcHostID.trim());
        }catch (Exception e) {
            e.printStackTrace();
        }

        return _mDeviceId;
    }

    public long getClosed_Time(){
        // This value is returned unless status is CLOSED and mc_date_modification parses as a
        // long.
        long closedTime = 4294967295L;
        String status = getAttributeStringValue("status");
        try
        {
            if(status != null && status.trim().equalsIgnoreCase("CLOSED"))
                closedTime = Long.parseLong(getAttributeStringValue("mc_date_modification").trim());    
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return closedTime;
    }
    
    public int getEventHandle(){
    	// A missing event_handle becomes the text "null", which fails to parse and yields -1.
    	String  strEventHandle = ""+_attributes.get("event_handle");
    	int eventHandle = -1;
    	try{
    		eventHandle = Integer.parseInt(strEventHandle);
    	}catch (NumberFormatException e) {
    		e.printStackTrace();
		}
    	return eventHandle;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The && order matters: getEventID() fills event_id from the map before
		// event_id.hashCode() is reached. Events with no id all hash to 0.
		result = prime * result + ((event_id == null && getEventID() == null) ? 0 : event_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TSEvent))
			return false;
		TSEvent other = (TSEvent) obj;
		// Must stay consistent with hashCode: two events without an id are equal, and serverID and
		// other fields are ignored.
		if (event_id == null && getEventID() == null) {
			if (other.getEventID() != null)
				return false;
		} else if (!event_id.equals(other.getEventID()))
			return false;
		return true;
	}

	public int getServerID() {
		return serverID;
	}
	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

}
