/*
 * Defines a fixed catalogue of adapter descriptors as public static singletons, each built through
 * the fourteen-argument constructor from an id, names, a keyword, five capability flags and
 * singular and plural display terms. Callers look up a descriptor with ToAdapterInfo, either by
 * int id through a switch or by keyword through case-insensitive string tests. Both lookups throw
 * IllegalStateException when nothing matches. Instances have no setters, so their state is fixed
 * once the constructor returns, and equals and hashCode rest on the adapter id alone. replaceTerms
 * uses an instance's monitor-type terms to fill placeholders in display text.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;

/********************************************************************
 *
 * Contains static definitions of the various adapters and their properties.
 *
 ******************
 */
public class AdapterInfo
        implements Serializable
{
    /**
     * ToAdapterInfo(int) maps each of these twelve id values to its descriptor, and equals and
     * hashCode compare descriptors by this value alone.
     */
    public static final int BPM_ID = 60001;
    public static final int PATROL_ID = 60002;
    public static final int PATROL_VS_ID = 60008;
    public static final int MOM_ID = 60000;
    public static final int HPOV_ID = 60003;
    public static final int SCOM_ID = 60005;
    public static final int VMWARE_ID = 60007;
    public static final int PERFORMANCE_ID = 60009;
    public static final int EXAMPLE_ID = 99999;
    public static final int TMART_ID = 60006;
    public static final int OPENVIEW_ID = 60010;
    public static final int TIVOLI_ID = 60011;

    // Special constants for the adaper IDs
    public static final int ADAPTER_MIN_ID = 60001;
    /**
     * IsAdapterMOType tests the inclusive range between ADAPTER_MIN_ID and ADAPTER_MAX_ID. MOM_ID
     * (60000) and EXAMPLE_ID (99999) lie outside it and report false, while 60001 through 60011
     * report true, including 60004, which no adapter constant uses.
     */
    public static final int ADAPTER_MAX_ID = 60011;

    // Keywords for all adapters
    public static final String BPM_KEYWORD = "bpm";
    /**
     * ToAdapterInfo(String) matches keywords with equalsIgnoreCase over the whole string, so
     * "patrolvs" never resolves to the PATROL descriptor even though it begins with "patrol".
     */
    public static final String PATROL_KEYWORD = "patrol";
    public static final String MOM_KEYWORD = "mom";
    public static final String HPOV_KEYWORD = "hpov";
    public static final String PATROL_VS_KEYWORD = "patrolvs";
    public static final String SCOM_KEYWORD = "scom";
    public static final String PERFORMANCE_KEYWORD = "performance";
    public static final String EXAMPLE_KEYWORD = "example";
    public static final String TMART_KEYWORD = "tmart";
    public static final String VMWARE_KEYWORD = "vmware";
    public static final String OPENVIEW_KEYWORD = "openview";
    public static final String TIVOLI_KEYWORD = "tivoli";

    public static final int PROXY_AVAILABILITY_MOTYPEID = 42826;
    public static final int PORTAL_DATASTORE_AVAILABILITY = 42830;
    public static final int TMART_SERVER_AVAILABILITY = 42824;

    /**
     * The five booleans follow the constructor's parameter order, not the field order:
     * supportsTypeGroups, supportsTypeInstanceCounts, supportsTypeInfoOnUnconfiguredData,
     * allowEditNumericType, supportsInstanceNamePattern. Here they are true, true, true, false,
     * true, so supportsTypeGroups() returns true and allowEditNumericType() returns false.
     */
    public static final AdapterInfo BPM_ADAPTER_INFO = new AdapterInfo(
            BPM_ID,
            "BMC Portal",
            "BPM",
            "com.proactivenet.monitors.BPMAdapter.BPMPollManager",
            BPM_KEYWORD,
            true,
            true,
            true,
            false,
            true,
            "Application Class",
            "Application Classes",
            "Element",
            "Elements");

    /**
     * For this descriptor supportsTypeInfoOnUnconfiguredData is false but allowEditNumericType is
     * true, the reverse of BPM_ADAPTER_INFO for those two flags.
     */
    public static final AdapterInfo PATROL_ADAPTER_INFO = new AdapterInfo(
            PATROL_ID,
            "BMC PATROL",
            "PATROL",
            "com.proactivenet.monitors.MF3PatrolAdapter.BMCAdapterMon",
            PATROL_KEYWORD,
            true,
            true,
            false,
            true,
            true,
            "Application Class",
            "Application Classes",
            "PATROL Agent",
            "PATROL Agents");

    /**
     * All five capability flags are false, so supportsTypeGroups(), supportsInstanceCounts(),
     * supportsTypeInfoOnUnconfiguredData(), allowEditNumericType() and
     * supportsInstanceNamePattern() all return false for this descriptor.
     */
    public static final AdapterInfo MOM_ADAPTER_INFO = new AdapterInfo(
            MOM_ID,
            "MOM 2005",
            "MOM",
            "com.proactivenet.monitors.MOMPollManager.MOMPollManager",
            MOM_KEYWORD,
            false,
            false,
            false,
            false,
            false,
            "Performance Object",
            "Performance Objects",
            "Managed Host",
            "Managed Hosts");

    public static final AdapterInfo HPOV_ADAPTER_INFO = new AdapterInfo(
            HPOV_ID,
            "HPOV",
            "HPOV",
            "ToBeSet",
            HPOV_KEYWORD,
            false,
            false,
            false,
            false,
            false,
            "Application Class",
            "Application Classes",
            "Element",
            "Elements");

    public static final AdapterInfo OPENVIEW_ADAPTER_INFO = new AdapterInfo(
            OPENVIEW_ID,
            "HP OpenView",
            "OPENVIEW",
            "com.proactivenet.monitors.HPOpenViewAdapter.OpenViewMon",
            OPENVIEW_KEYWORD,
            true,
            false,
            false,
            true,
            true,
            "Application Class",
            "Application Classes",
            "HPOM Server",
            "HPOM Servers");

    public static final AdapterInfo TIVOLI_ADAPTER_INFO = new AdapterInfo(
            TIVOLI_ID,
            "IBM Tivoli",
            "TIVOLI",
            "com.proactivenet.monitors.IBMTivoliAdapter.TivoliMon",
            TIVOLI_KEYWORD,
            true,
            false,
            false,
            true,
            true,
            "Application Class",
            "Application Classes",
            "IBM Tivoli TEMS",
            "IBM Tivoli TEMS");

    public static final AdapterInfo SCOM_ADAPTER_INFO =
            new AdapterInfo(
                    SCOM_ID,
                    "SCOM",
                    "SCOM",
                    "com.proactivenet.monitors.scom.SCOMPollManager",
                    SCOM_KEYWORD,
                    false,
                    false,
                    false,
                    false,
                    true,
                    "Object Type",
                    "Object Types",
                    "Host",
                    "Hosts");

    public static final AdapterInfo PATROL_VS_ADAPTER_INFO = new AdapterInfo(
            PATROL_VS_ID,
            "PATROLVS",
            "PATROLVS",
            "ToBeSet",
            PATROL_VS_KEYWORD,
            false,
            false,
            false,
            false,
            false,
            "Application Class",
            "Application Classes",
            "Element",
            "Elements");

    public static final AdapterInfo PERFORMANCE_ADAPTER_INFO = new AdapterInfo(
            PERFORMANCE_ID,
            "Performance",
            "PERFORMANCE",
            "ToBeSet",
            PERFORMANCE_KEYWORD,
            false,
            false,
            false,
            false,
            false,
            "Application Class",
            "Application Classes",
            "Element",
            "Elements");

    public static final AdapterInfo EXAMPLE_ADAPTER_INFO = new AdapterInfo(
            EXAMPLE_ID,
            "Example",
            "EXAMPLE",
            "ToBeSet",
            EXAMPLE_KEYWORD,
            true,
            false,
            false,
            false,
            false,
            "Monitor Type",
            "Monitor Types",
            "Device",
            "Devices");


    public static final AdapterInfo TMART_ADAPTER_INFO = new AdapterInfo(
            TMART_ID,
            "TM ART Transaction",
            "TMART",
            "ToBeSet",
            TMART_KEYWORD,
            false,
            false,
            false,
            false,
            false,
            "Transactions",
            "Application Classes",
            "Project",
            "Projects");

    public static final AdapterInfo VMWARE_ADAPTER_INFO = new AdapterInfo(
            VMWARE_ID,
            "VMware",
            "VMWARE",
            "com.proactivenet.monitors.VMwareAdapter.VMwarePollManager",
            VMWARE_KEYWORD,
            false,
            false,
            false,
            false,
            false,
            "Monitor Type",
            "Monitor Types",
            "Device",
            "Devices");

    /**
     * These fields are set once in the constructor and read through getters. No method of this
     * class assigns them afterwards, which keeps the shared static descriptors unchanged for every
     * caller that obtains them.
     */
    private int mAdapterId;
    private String mKeyword;
    private String mDisplayName;
    private String mDomainName;
    private String mExeName;
    private boolean mSupportsInstanceCounts;
    private boolean mSupportsTypeInfoOnUnconfiguredData;
    private boolean mAllowEditNumericType;
    private boolean mSupportsTypeGroups;
    private boolean mSupportsInstanceNamePattern;
    private String mMonitorTypeTermSingular;
    private String mMonitorTypeTermPlural;
    private String mDeviceTermSingular;
    private String mDeviceTermPlural;


    /**
     * Creates a new instance of an AdapterInfo object
     *
     * @param adapterId Adapter ID for the given type
     * @param displayName Display name of the adapter
     * @param domainName Domain name for the adapter
     * @param exeName executable name of the adapter
     * @param keyword Keyword for the adapter
     * @param supportsTypeGroups true if the adapter supports type groups
     * @param supportsTypeInstanceCounts true if the adapter supports counts of type instances
     * @param supportsTypeInfoOnUnconfiguredData true if the adapter supports information about unconfigured types and instances
     * @param allowEditNumericType true to allow type to be edited after created
     * @param supportsInstanceNamePattern true to allow instance name wildcard filtering
     * @param monitorTypeTermSingular term used for monitor type (singular)
     * @param monitorTypeTermPlural  term used for monitor type (plural)
     * @param deviceTermSingular term used for device (singular)
     * @param deviceTermPlural  term used for device (plural)
     */
    public AdapterInfo(int adapterId, String displayName, String domainName, String exeName, String keyword,
                       boolean supportsTypeGroups, boolean supportsTypeInstanceCounts, boolean supportsTypeInfoOnUnconfiguredData,
                       boolean allowEditNumericType,
                       boolean supportsInstanceNamePattern,
                       String monitorTypeTermSingular,
                       String monitorTypeTermPlural,
                       String deviceTermSingular,
                       String deviceTermPlural)
    {
        // Each flag is stored by name, not by position in the field list; note that the parameter
        // supportsTypeInstanceCounts feeds mSupportsInstanceCounts, which supportsInstanceCounts()
        // reads back.
        mAdapterId = adapterId;
        mDisplayName = displayName;
        mDomainName = domainName;
        mExeName = exeName;
        mKeyword = keyword;
        mSupportsTypeGroups = supportsTypeGroups;
        mSupportsInstanceCounts = supportsTypeInstanceCounts;
        mSupportsTypeInfoOnUnconfiguredData = supportsTypeInfoOnUnconfiguredData;
        mAllowEditNumericType = allowEditNumericType;
        mSupportsInstanceNamePattern = supportsInstanceNamePattern;
        mMonitorTypeTermSingular = monitorTypeTermSingular;
        mMonitorTypeTermPlural = monitorTypeTermPlural;
        mDeviceTermSingular = deviceTermSingular;
        mDeviceTermPlural = deviceTermPlural;
    }


    /**
     * Equality looks only at the adapter id, so a second AdapterInfo built with BPM_ID but
     * different names or flags still equals BPM_ADAPTER_INFO. Because getClass() must match
     * exactly, an instance of a subclass never equals a plain AdapterInfo.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final AdapterInfo that = (AdapterInfo) o;
        return mAdapterId == that.mAdapterId;
    }


    /**
     * Returning the id itself keeps hashCode consistent with the id-only equals; for example,
     * BPM_ADAPTER_INFO hashes to 60001.
     */
    @Override
    public int hashCode()
    {
        return mAdapterId;
    }


    public int getId()
    {
        return mAdapterId;
    }
    public String getDisplayName()
    {
        return mDisplayName;
    }
    public String getDomainName()
    {
        return mDomainName;
    }

    public String getExeName()
    {
        return mExeName;
    }

    public String getKeyword()
    {
        return mKeyword;
    }
    public boolean supportsTypeGroups()
    {
        return mSupportsTypeGroups;
    }
    public boolean supportsInstanceCounts()
    {
        return mSupportsInstanceCounts;
    }
    public boolean supportsTypeInfoOnUnconfiguredData()
    {
        return mSupportsTypeInfoOnUnconfiguredData;
    }
    public boolean allowEditNumericType()
    {
        return mAllowEditNumericType;
    }
    public boolean supportsInstanceNamePattern()
    {
        return mSupportsInstanceNamePattern;
    }
    public String getDeviceTermPlural()
    {
        return mDeviceTermPlural;
    }
    public String getDeviceTermSingular()
    {
        return mDeviceTermSingular;
    }
    public String getMonitorTypeTermPlural()
    {
        return mMonitorTypeTermPlural;
    }
    public String getMonitorTypeTermSingular()
    {
        return mMonitorTypeTermSingular;
    }

    /**
     * Converts an Adapter id to an AdapterInfo object. This should be the generic static
     * method to use to get an AdapterInfo object
     *
     * @param id AdapterInfo id of interest
     *
     * @return AdapterInfo object matching the id
     */
    public static AdapterInfo ToAdapterInfo(int id)
    {
        // The switch returns the shared static instances rather than new objects, so two lookups
        // of the same id yield the same reference. An id such as 60004, which no constant uses,
        // falls through to the exception below.
        switch (id)
        {
            case BPM_ID:
                return BPM_ADAPTER_INFO;
            case PATROL_ID:
                return PATROL_ADAPTER_INFO;
            case MOM_ID:
                return MOM_ADAPTER_INFO;
            case HPOV_ID:
                return HPOV_ADAPTER_INFO;
            case PATROL_VS_ID:
                return PATROL_VS_ADAPTER_INFO;
            case SCOM_ID:
                return SCOM_ADAPTER_INFO;
            case PERFORMANCE_ID:
                return PERFORMANCE_ADAPTER_INFO;
            case EXAMPLE_ID:
                return EXAMPLE_ADAPTER_INFO;
            case TMART_ID:
                return TMART_ADAPTER_INFO;
            case VMWARE_ID:
                return VMWARE_ADAPTER_INFO;
            case OPENVIEW_ID:
                return OPENVIEW_ADAPTER_INFO;
            case TIVOLI_ID:
                return TIVOLI_ADAPTER_INFO;
        }
        throw new IllegalStateException("Invalid adapter id " + id);
    }

    /**
     * Converts an Adapter keyword to an AdapterInfo object
     *
     * @param keyword AdapterInfo keyword of interest
     *
     * @return AdapterInfo object matching the keyword
     */
    public static AdapterInfo ToAdapterInfo(String keyword)
    {
        // The tests run in a fixed order and stop at the first case-insensitive whole-string
        // match, so both "VMWARE" and "vmware" give VMWARE_ADAPTER_INFO. A null keyword throws
        // NullPointerException at this first call.
        if (keyword.equalsIgnoreCase(BPM_KEYWORD)) return BPM_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(PATROL_KEYWORD)) return PATROL_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(MOM_KEYWORD)) return MOM_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(HPOV_KEYWORD)) return HPOV_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(PATROL_VS_KEYWORD)) return PATROL_VS_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(SCOM_KEYWORD)) return SCOM_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(PERFORMANCE_KEYWORD)) return PERFORMANCE_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(EXAMPLE_KEYWORD)) return EXAMPLE_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(TMART_KEYWORD)) return TMART_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(VMWARE_KEYWORD)) return VMWARE_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(OPENVIEW_KEYWORD)) return OPENVIEW_ADAPTER_INFO;
        if (keyword.equalsIgnoreCase(TIVOLI_KEYWORD)) return TIVOLI_ADAPTER_INFO;

        // No trimming is done, so input such as "tmart " with a trailing space matches nothing and
        // ends here.
        throw new IllegalStateException("Invalid adapter id " + keyword);
    }


    /**
     * Return true if the specified MO type id is one of the portal supported adapters
     *
     * @param id MO type to check
     *
     * @return true if it is a portal adapter mo type.
     */
    public static boolean IsAdapterMOType(int id)
    {
        // Both bounds are inclusive: 60011 gives true and 60012 gives false.
        return (id >= ADAPTER_MIN_ID) && (id <= ADAPTER_MAX_ID);
    }

    /**
     * Replaces occurances of adapter specific terms in a string with proper values for the given adapter.
     *
     * @param value String containing substituable terms
     *
     * @return the string with terms replaced.
     */
    public String replaceTerms(String value)
    {
        // Each placeholder is replaced literally and case-sensitively. Upper-case tokens get the
        // term as stored, lower-case tokens get its lowercased form, and mixed case such as
        // "$(Type)" is left unchanged. "$(TYPE)" is not a substring of "$(TYPES)", so the order of
        // the replacements does not change the result. For EXAMPLE_ADAPTER_INFO, "Add $(types) to
        // $(TYPE)" becomes "Add monitor types to Monitor Type". A null value throws
        // NullPointerException.
        String v = value.replace("$(TYPES)", getMonitorTypeTermPlural());
        v = v.replace("$(types)", getMonitorTypeTermPlural().toLowerCase());
        v = v.replace("$(TYPE)", getMonitorTypeTermSingular());
        v = v.replace("$(type)", getMonitorTypeTermSingular().toLowerCase());
        return v;
    }
}
