/*
 * Describes the event class TS_SHM, a child of CORE_EVENT, as a TSEventClass with ten attributes
 * built in code. getEventClass creates the class object and asks getAttribute for a freshly built
 * attribute list, which it passes to both setAttributes and setAllAttributes. Each attribute has a
 * name and a data type. Some also have a default, facets named read_only or parse with the value
 * "true", and, for the STATUS, SEVERITY and MC_PRIORITY types, a list of enum elements with
 * numeric indices. Nothing is cached, so each call returns new objects.
 */
package com.zaldetra.truesight.platform.etl.event;

import com.zaldetra.truesight.api.dto.event.EnumElement;
import com.zaldetra.truesight.api.dto.event.TSEventClass;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttribute;
import com.zaldetra.truesight.api.dto.event.TSEventClassAttributeFacet;

import java.util.ArrayList;
import java.util.List;

public class SelfHealthMonitoringEventClass {

    public static TSEventClass getEventClass() {
		TSEventClass tseveclz = new TSEventClass();
		// The parent is referenced only by name; no attributes of CORE_EVENT are copied into the
		// lists set below.
		tseveclz.setName("TS_SHM");
		tseveclz.setParentClassName("CORE_EVENT");
        List<TSEventClassAttribute> attrList = getAttribute();
        tseveclz.setAttributes(attrList);
        // The same list instance goes to both setters, so the attributes this class declares and
        // the full attribute set it reports hold the same ten entries.
        tseveclz.setAllAttributes(attrList);
        return tseveclz;
    }
    
    
    /**
     * Attributes are added in a fixed order that the ArrayList keeps, starting with shm_trg and
     * ending with mc_date_modification. Anyone reading the list by position depends on this order.
     */
    private static List<TSEventClassAttribute> getAttribute(){
    	List<TSEventClassAttribute> tseveclzattrL = new ArrayList<TSEventClassAttribute>();

        // shm_trg is a plain STRING with no default, and it is the only attribute built without
        // any facet.
        TSEventClassAttribute  shm_trg= new TSEventClassAttribute();                    
        shm_trg.setName("shm_trg");                  
        shm_trg.setDataType("STRING");                               
        tseveclzattrL.add(shm_trg);
        
        TSEventClassAttribute  mcueid= new TSEventClassAttribute();                    
        mcueid.setName("mc_ueid");                  
        mcueid.setDataType("STRING");
        // mc_ueid is the only attribute that gets both facets, read_only first and then parse.
        List<TSEventClassAttributeFacet> mcueidfacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet mcueidfacetro = new TSEventClassAttributeFacet();
        mcueidfacetro.setName("read_only");
        mcueidfacetro.setValue("true");
        mcueidfacetList.add(mcueidfacetro);
        TSEventClassAttributeFacet mcueidfacetparse = new TSEventClassAttributeFacet();
        mcueidfacetparse.setName("parse");
        mcueidfacetparse.setValue("true");
        mcueidfacetList.add(mcueidfacetparse);
        // addFacet receives the whole facet list in one call rather than one facet per call.
        mcueid.addFacet(mcueidfacetList);
        tseveclzattrL.add(mcueid);
        
        TSEventClassAttribute  mcowner= new TSEventClassAttribute();                    
        mcowner.setName("mc_object_owner");                  
        mcowner.setDataType("STRING");
        // mc_object_owner gets only the parse facet, so unlike mc_ueid it is not marked read_only.
        List<TSEventClassAttributeFacet> mcownerfacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet mcownerfacetparse = new TSEventClassAttributeFacet();
        mcownerfacetparse.setName("parse");
        mcownerfacetparse.setValue("true");
        mcownerfacetList.add(mcownerfacetparse);
        mcowner.addFacet(mcownerfacetList);
        tseveclzattrL.add(mcowner);
        

        TSEventClassAttribute  status= new TSEventClassAttribute();                    
        status.setName("status");                  
        status.setDataType("STATUS");
        // The default OPEN is one of the enum values listed below, the one with index 0.
        status.setDefault("OPEN");
        List<TSEventClassAttributeFacet> statusfacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet statusfacetparse = new TSEventClassAttributeFacet();
        statusfacetparse.setName("parse");
        statusfacetparse.setValue("true");
        statusfacetList.add(statusfacetparse);
        status.addFacet(statusfacetList);      
        // Status indices rise by 10 in list order: OPEN 0, ACK 10, ASSIGNED 20, CLOSED 30 and
        // BLACKOUT 40.
        List<EnumElement> statusenumL = new ArrayList<EnumElement>();
    	EnumElement openEle = new EnumElement();
    	openEle.setValue("OPEN");
    	openEle.setIndex(0);
    	statusenumL.add(openEle);	
    	EnumElement ackEle = new EnumElement();
    	ackEle.setValue("ACK");
    	ackEle.setIndex(10);
    	statusenumL.add(ackEle);	
    	EnumElement assignedEle = new EnumElement();
    	assignedEle.setValue("ASSIGNED");
    	assignedEle.setIndex(20);
    	statusenumL.add(assignedEle);	
    	EnumElement closedEle = new EnumElement();
    	closedEle.setValue("CLOSED");
    	closedEle.setIndex(30);
    	statusenumL.add(closedEle);	
    	EnumElement blackoutEle = new EnumElement();
    	blackoutEle.setValue("BLACKOUT");
    	blackoutEle.setIndex(40);
    	statusenumL.add(blackoutEle);	
        status.setEnumElements(statusenumL);	
        tseveclzattrL.add(status);
        
        TSEventClassAttribute  severity= new TSEventClassAttribute();                    
        severity.setName("severity");                  
        severity.setDataType("SEVERITY");
        // The default WARNING is one of the enum values below, with index 40.
        severity.setDefault("WARNING");
        List<TSEventClassAttributeFacet> severityfacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet severityfacetparse = new TSEventClassAttributeFacet();
        severityfacetparse.setName("parse");
        severityfacetparse.setValue("true");
        severityfacetList.add(severityfacetparse);
        severity.addFacet(severityfacetList);       
        // Severity elements are listed from the highest index to the lowest: CRITICAL 70, then
        // each value 10 lower, down to UNKNOWN 10. WARNING at 40 is the fourth of the seven
        // values.
        List<EnumElement> severityenumL = new ArrayList<EnumElement>();
    	EnumElement criticalEle = new EnumElement();
    	criticalEle.setValue("CRITICAL");
    	criticalEle.setIndex(70);
    	severityenumL.add(criticalEle);	
    	EnumElement majorEle = new EnumElement();
    	majorEle.setValue("MAJOR");
    	majorEle.setIndex(60);
    	severityenumL.add(majorEle);	
    	EnumElement minorEle = new EnumElement();
    	minorEle.setValue("MINOR");
    	minorEle.setIndex(50);
    	severityenumL.add(minorEle);	
    	EnumElement warningEle = new EnumElement();
    	warningEle.setValue("WARNING");
    	warningEle.setIndex(40);
    	severityenumL.add(warningEle);	
    	EnumElement infoEle = new EnumElement();
    	infoEle.setValue("INFO");
    	infoEle.setIndex(30);
    	severityenumL.add(infoEle);	
    	EnumElement okEle = new EnumElement();
    	okEle.setValue("OK");
    	okEle.setIndex(20);
    	severityenumL.add(okEle);	
    	EnumElement unknownEle = new EnumElement();
    	unknownEle.setValue("UNKNOWN");
    	unknownEle.setIndex(10);
    	severityenumL.add(unknownEle);	
    	severity.setEnumElements(severityenumL);  
        tseveclzattrL.add(severity);        
        
        
        TSEventClassAttribute  date_reception= new TSEventClassAttribute();                    
        date_reception.setName("date_reception");                  
        date_reception.setDataType("DATE");
        // Defaults are given as strings even for the DATE and INTEGER types, for example "0" here
        // and again for event_handle and mc_date_modification.
        date_reception.setDefault("0");
        List<TSEventClassAttributeFacet> date_receptionfacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet date_receptionfacetparse = new TSEventClassAttributeFacet();
        date_receptionfacetparse.setName("parse");
        date_receptionfacetparse.setValue("true");
        date_receptionfacetList.add(date_receptionfacetparse);
        date_reception.addFacet(date_receptionfacetList);
        tseveclzattrL.add(date_reception);
        
        TSEventClassAttribute  event_handle= new TSEventClassAttribute();                    
        event_handle.setName("event_handle");                  
        event_handle.setDataType("INTEGER");
        event_handle.setDefault("0");
        // event_handle is read_only but has no parse facet, which is the reverse of most other
        // attributes.
        List<TSEventClassAttributeFacet> event_handlefacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet event_handlefacetro = new TSEventClassAttributeFacet();
        event_handlefacetro.setName("read_only");
        event_handlefacetro.setValue("true");
        event_handlefacetList.add(event_handlefacetro);
        event_handle.addFacet(event_handlefacetList);
        tseveclzattrL.add(event_handle);
        
        TSEventClassAttribute  msg= new TSEventClassAttribute();                    
        msg.setName("msg");                  
        msg.setDataType("STRING");
        // msg also gets only read_only, and it has no default.
        List<TSEventClassAttributeFacet> msgfacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet msgfacetro = new TSEventClassAttributeFacet();
        msgfacetro.setName("read_only");
        msgfacetro.setValue("true");
        msgfacetList.add(msgfacetro);
        msg.addFacet(msgfacetList);
        tseveclzattrL.add(msg);


        TSEventClassAttribute  mc_priority= new TSEventClassAttribute();                    
        mc_priority.setName("mc_priority");                  
        mc_priority.setDataType("MC_PRIORITY");
        // The default PRIORITY_5 is the enum value with the lowest index, 10, in the list below.
        mc_priority.setDefault("PRIORITY_5");
        List<TSEventClassAttributeFacet> mc_priorityfacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet mc_priorityfacetparse = new TSEventClassAttributeFacet();
        mc_priorityfacetparse.setName("parse");
        mc_priorityfacetparse.setValue("true");
        mc_priorityfacetList.add(mc_priorityfacetparse);
        mc_priority.addFacet(mc_priorityfacetList);
        // Priority indices run opposite to the digit in the name: PRIORITY_1 has 50, each later
        // value has 10 less, and PRIORITY_5 has 10.
        List<EnumElement> mc_priorityenumL = new ArrayList<EnumElement>();
    	EnumElement pri1Ele = new EnumElement();
    	pri1Ele.setValue("PRIORITY_1");
    	pri1Ele.setIndex(50);
    	mc_priorityenumL.add(pri1Ele);	
    	EnumElement pri2Ele = new EnumElement();
    	pri2Ele.setValue("PRIORITY_2");
    	pri2Ele.setIndex(40);
    	mc_priorityenumL.add(pri2Ele);	
    	EnumElement pri3Ele = new EnumElement();
    	pri3Ele.setValue("PRIORITY_3");
    	pri3Ele.setIndex(30);
    	mc_priorityenumL.add(pri3Ele);	
    	EnumElement pri4Ele = new EnumElement();
    	pri4Ele.setValue("PRIORITY_4");
    	pri4Ele.setIndex(20);
    	mc_priorityenumL.add(pri4Ele);	
    	EnumElement pri5Ele = new EnumElement();
    	pri5Ele.setValue("PRIORITY_5");
    	pri5Ele.setIndex(10);
    	mc_priorityenumL.add(pri5Ele);	
    	mc_priority.setEnumElements(mc_priorityenumL);      
        tseveclzattrL.add(mc_priority);
        
        TSEventClassAttribute  mc_date_modification= new TSEventClassAttribute();                    
        mc_date_modification.setName("mc_date_modification");                  
        mc_date_modification.setDataType("DATE");
        mc_date_modification.setDefault("0");
        // The facet list variable is named without the mc_ prefix, but it is attached to
        // mc_date_modification.
        List<TSEventClassAttributeFacet> date_modificationfacetList = new ArrayList<TSEventClassAttributeFacet>();
        TSEventClassAttributeFacet date_modificationfacetparse = new TSEventClassAttributeFacet();
        date_modificationfacetparse.setName("parse");
        date_modificationfacetparse.setValue("true");
        date_modificationfacetList.add(date_modificationfacetparse);
        mc_date_modification.addFacet(date_modificationfacetList);
        tseveclzattrL.add(mc_date_modification);
    	// Ten attributes are returned. An attribute added in this method shows up in both lists
    	// that getEventClass sets.
    	return tseveclzattrL;
    }

}
