/*
 * Groups the fixed value sets of the application-context model as nested enums, so callers refer
 * to them as AppContextEnums.Severity and so on. Application imports Source, ApplicationType,
 * Severity, Importance, Synthetic, EUMApp and ComputationModel and stores each one by its constant
 * name, so renaming one of those constants changes the text written to and expected from its
 * database column. Several enums carry a second value, either an integer rank (Severity,
 * Importance) or a display or key string read through a getter, and that string often differs from
 * name().
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;

/**
 * 
 * This Class contains the enumerations used for Application Context.
 *
 */
public class AppContextEnums implements Serializable {
    
    public static enum Source {
        APM,
        MANUAL,
        OTHERS,
        TSIM
    }
    
    /**
     * Constants run from most to least severe, so natural enum ordering puts CRITICAL first.
     * CRITICAL.compareTo(OK) is negative, while comparing the getWeight() values 7 and 2 ranks
     * CRITICAL higher.
     */
    public static enum Severity {
        CRITICAL(7),
        MAJOR(6),
        MINOR(5),
        WARNING(4),
        INFO(3),
        OK(2);
        
        private int weight;
        
        Severity(int weight) {
           this.weight = weight;
        }
        
        public int getWeight() {
            return this.weight;
        }
    }
    
    /**
     * Declared in ascending order, so ordinal and getImpValue grow together: LOW has ordinal 0 and
     * value 3, and HIGH has ordinal 2 and value 5.
     */
    public static enum Importance {
        LOW(3),
        MEDIUM(4),
        HIGH(5);
        
        private int impValue;
        
        Importance(int impValue) {
           this.impValue = impValue;
        }
        
        public int getImpValue() {
            return this.impValue;
        }
    }
    
    public static enum ComputationModel {
        HIGHEST,
        AVERAGE,
        WEIGHTED,
        QUORUM
    }
    
    public static enum Synthetic {
        ON,
        OFF
    }
    
    public static enum EUMApp {
        ON,
        OFF
    }
    
    public static enum Propagation {
        ON,
        OFF
    }
    
    public static enum Cluster {
        YES,NO
    }
    
    /**
     * The name of APMGROUP matches the literal that APMGroup.getDeriveType returns for a group
     * without exactly one node, so ContentType.valueOf can read that result. For a single-node
     * group getDeriveType returns the node's own type, which valueOf accepts only if it equals one
     * of these names and otherwise rejects with IllegalArgumentException.
     */
    public static enum ContentType {
        DEVICE,
        GROUP,
        APPLICATION,
        APMGROUP,
        WEB_APPLICATION_SERVER,
        QUEUE,
        BUSINESS_APPLICATION_SERVER,
        DB,
        UNKNOWN
    }
    
    public static enum ApplicationType {
        AUTOMATIC,
        MANUAL,
        UNKNOWN,
        SERVICE
    }
    
    public static enum GroupContentType {
        DEVICE,
        MOINSTANCE;
    } 
    
    /**
     * getName returns the lowercase text rather than the constant name, so a lookup by that text
     * must compare getName values; valueOf("application") would throw.
     */
    public static enum RESTResource {
        APPLICATION("application"),
        APPLICATIONSFORAPPVISMODE("applicationsforappvismode"),
        SERVICE("service");
        
        private final String display;

        private RESTResource(String display){
            this.display = display;
        }
        public String getName() {
            return display;
        }
    }
    
    /**
     * Display texts do not always follow the constant name: NODE_OPERATION maps to
     * "performnodeoperation" and APP_FOR_APPID to "applicationforappid". Code that matches on this
     * text must therefore go through getName.
     */
    public static enum RESTMethod {
    
        LIST("list"),
        MODEL("model"),
        SYNC("sync"),
        CREATE("create"),
        UPDATE("update"),
        DELETE("delete"),
        SUMMARY("summary"),
        FILTER("filter"),
        DEVICE_EVENT_SUMMARY("deviceeventsummary"),
        DEVICE_LIST("devicelist"),
        APP_FOR_APPID("applicationforappid"),
        ITDA_CROSS_LAUNCH("itdacrosslaunch"),
        SEARCH("search"),
        SERVICE_LIST("servicelist"),
        SERVICE_FILTER("servicefilter"),
        SERVICE_SUMMARY("servicesummary"),
        SERVICE_MODEL("servicemodel"),
        NODE_MODEL("nodemodel"),
        NODE_OPERATION("performnodeoperation"),
        NODE_DETAILS("nodedetails"),
        CI_FILTER("cifilter"),
        IMPACTED_CI("impactedci");
        
        
        
        private final String display;

        private RESTMethod(String display){
            this.display = display;
        }
        public String getName() {
            return display;
        }
        
    }
    
    public static enum Component {
        APPLICATION("application"),
        DEVICE("device"),
        GROUP("group");
        
        private final String display;

        private Component(String display){
            this.display = display;
        }
        public String getName() {
            return display;
        }
    }
    
    /**
     * Each text joins a subject and an operator with an underscore, as in "Device Name_Starts
     * With". No subject contains an underscore, so splitting on the first one gives "Device Name"
     * and "Starts With".
     */
    public static enum RuleConditonEnum {
        DEVICE_NAME_EQUALS("Device Name_Equals"),
        DEVICE_NAME_CONTAINS("Device Name_Contains"),
        DEVICE_NAME_STARTSWITH("Device Name_Starts With"),
        DEVICE_NAME_ENDSWITH("Device Name_Ends With"),
        MONITOR_NAME_EQUALS("Monitor Name_Equals"),
        MONITOR_NAME_CONTAINS("Monitor Name_Contains"),
        MONITOR_NAME_STARTSWITH("Monitor Name_Starts With"),
        MONITOR_NAME_ENDSWITH("Monitor Name_Ends With"),
        MON_DEV_NAME_CONTAINS("Monitor Device Name_Contains"),
        MONITOR_TYPE_NAME_EQUALS("MOType Name_Equals")
        ;
        
        private String ruleConditon;
        
        private RuleConditonEnum(String ruleConditon){
            this.ruleConditon = ruleConditon;
        }
        
        public String getRuleConditon(){
            return ruleConditon;
        }
    }
    
    /**
     * getName returns camel-case key text such as "itdaServerPortNumber", not the constant name.
     */
    public static enum ITDAServerConfigInfo {
        ITDA_SERVER_HOSTNAME("itdaServerHostName"),
        ITDA_SERVER_PORT_NO("itdaServerPortNumber"),
        ITDA_SERVER_PROTOCOL("itdaServerProtocol");
        
        private final String name;

        private ITDAServerConfigInfo(String name){
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }
    
    public static enum ServiceType {
        UNKNOWN_SERVICE("Unknown"),
        BUSINESS_SERVICE("BusinessService"),
        TECHNICAL_SERVICE("TechnicalService");
                
        private final String serviceType;

        private ServiceType(String serviceType){
            this.serviceType = serviceType;
        }
        public String getServiceType() {
            return serviceType;
        }
    }
    
    /**
     * Unlike Severity, these constants are declared from lowest to highest, so ordinal grows with
     * priority: LOWEST is 0 and HIGHEST is 4.
     */
    public static enum ServicePriority {
        LOWEST("Lowest"),
        LOW("Low"),
        MEDIUM("Medium"),
        HIGH("High"),
        HIGHEST("Highest");
        private final String servicePriority;

        private ServicePriority(String servicePriority){
            this.servicePriority = servicePriority;
        }
        public String getServicePriority() {
            return servicePriority;
        }
    }
    
    /**
     * The display text is not always the constant name in mixed case: MINORIMPACT yields "Minor".
     */
    public static enum ServiceStatus {
        UNAVAILABLE("Unavailable"),
        IMPACTED("Impacted"),
        MINORIMPACT("Minor"),
        WARNING("Warning"),
        INFO("Info"),
        OK("Ok"),
        UNKNOWN("Unknown"),
        BLACKOUT("Blackout");
        
        private final String serviceStatus;

        private ServiceStatus(String serviceStatus){
            this.serviceStatus = serviceStatus;
        }
        public String getServiceStatus() {
            return serviceStatus;
        }
    }
    
    private static final long serialVersionUID = 1L;
}
