/*
 * Defines the TSIM component type: its constructor sets a fixed type name, protocol and default
 * ports, then appends a list of attributes, two of them shown and the rest hidden with
 * setDisplay(false). The management framework's lifecycle callbacks route to TSIMWSUtility or
 * DeleteTSIMDataProvider, passing this instance. Registration adds the server, initialization,
 * connect and disconnect all run initializeTSIM, and update and heartbeat both run
 * heartBeatPerform. Delete and force delete differ only in the boolean they pass.
 * componentInfoNotification merges the OS and version reported back into this object, and the
 * error and related-change callbacks do nothing.
 */
package com.zaldetra.truesight.platform.etl.component.management.types;

import com.zaldetra.truesight.api.dto.ComponentAttributeEntity;
import com.zaldetra.truesight.api.dto.ComponentAttributeEntity.ComponentAttributeType;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.platform.etl.component.management.ComponentInfo;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.tsim.DeleteTSIMDataProvider;
import com.zaldetra.truesight.platform.etl.component.tsim.TSIMWSUtility;

@SuppressWarnings("nls")
public class TSIMComponent extends ComponentType {
  private static final long serialVersionUID = 1L;
  /**
   * Passed to setType in the constructor, so every instance reports this type string.
   */
  public static final String typeName = "TSIM";
  /**
   * Starts false on each new instance and changes only through setSyncCompleted; ConvertUtil
   * copies neither way, so it does not survive a conversion to or from Component.
   */
  private boolean isSyncCompleted = false;

  /**
   * Attributes are appended to the list from getAttributes in this order. ConvertUtil later fills
   * in stored values by matching attribute names against this list, so renaming one here stops its
   * stored value from being applied.
   */
  public TSIMComponent() throws ComponentManagementException {
    super();
    setType(typeName);
    setServerDescription("Infrastructure Management Server");
    setServerProtocol("HTTPS");
    setServerDefaultHttpPort(80);
    setServerDefaultHttpsPort(443);
    setCheckProtocol(true);

    ComponentAttributeEntity componentAttribute;

    // This attribute and the next keep the default display setting; all later ones are hidden
    // before being added.
    componentAttribute = new ComponentAttributeEntity("tsimSyncTimeout", "tsimSyncTimeout",
        "components.management.init.timeout", "1", ComponentAttributeType.NUMBER, 1,
        "Component Initialization Timeout (min)", "components.management.init.timeout", 2, true, 15, 1, null,
        "components.management.timeout.required", "components.management.timeout.invalid");
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("tsimSyncEvents", "tsimSyncEvents",
        "components.management.sync.events", "true", ComponentAttributeType.CHECKBOX, "true", "Sync Event(s)",
        "components.management.sync.events", 3, false, 0, 0, null, null, null);
    this.getAttributes().add(componentAttribute);

    // Each attribute from here to the end of the constructor has setDisplay(false) called on it
    // before it is added to the list.
    componentAttribute = new ComponentAttributeEntity("cellport", "cellport", "cellport", "0",
        ComponentAttributeType.NUMBER, 1828, "", "", 0, false, 0, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("cellname", "cellname", "cellname", "",
        ComponentAttributeType.TEXT, "false", "", "", 0, false, 0, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("cellencryptkey", "cellencryptkey", "cellencryptkey", "",
        ComponentAttributeType.TEXT, "false", "", "", 0, false, 0, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("tsimSyncDeltaInterval", "tsimSyncDeltaInterval",
        "tsimSyncDeltaInterval", "0", ComponentAttributeType.NUMBER, 15, "", "", 0, false, 0, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("ITSMIntegrationSet", "ITSMIntegrationSet",
        "ITSMIntegrationSet", "false", ComponentAttributeType.TEXT, "false", "", "", 0, false, 0, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("ServerjmsPort", "ServerjmsPort", "ServerjmsPort", "0",
        ComponentAttributeType.NUMBER, 2, "", "", 0, false, 100000, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("ServerJndiPort", "ServerJndiPort", "ServerJndiPort", "0",
        ComponentAttributeType.NUMBER, 3, "", "", 0, false, 100000, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("tsimLicenseType", "tsimLicenseType", "tsimLicenseType",
        "TSIM_WITH_MONITORING", ComponentAttributeType.TEXT, "TSIM_WITH_MONITORING", "Type of tsim license", "", 0,
        false, 2000, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);

    componentAttribute = new ComponentAttributeEntity("tsimEventPruneInterval", "tsimEventPruneInterval",
        "tsimEventPruneInterval", "10", ComponentAttributeType.NUMBER, 10, "", "", 0, false, 0, 0, null, "", "");
    componentAttribute.setDisplay(false);
    this.getAttributes().add(componentAttribute);
  }

  @Override
  public void validation(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    // No TSIM-specific checks are added; validation is exactly the superclass's.
    super.validation(calledFrom);
  }

  public boolean isSyncCompleted() {
    return isSyncCompleted;
  }

  public void setSyncCompleted(boolean isSyncCompleted) {
    this.isSyncCompleted = isSyncCompleted;
  }

  @Override
  public void registrationNotification(boolean force, CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    // TSIMComponent.this is the same object as this here; force and calledFrom are not passed on,
    // so forced and normal registration behave alike.
    TSIMWSUtility.addTSIM(TSIMComponent.this);
  }

  @Override
  public void deleteNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    // The false flag is the only thing that separates a normal delete from forceDeleteNotification
    // below, which passes true.
    DeleteTSIMDataProvider.getInstance().deleteDataProvider(this, this.getServerDNSName(), false);
  }

  @Override
  public void forceDeleteNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    DeleteTSIMDataProvider.getInstance().deleteDataProvider(this, this.getServerDNSName(), true);
  }

  @Override
  public void initializationNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    // Connect and disconnect callbacks run this same call, so gaining or losing a connection
    // re-runs full initialization with the caller passed through.
    TSIMWSUtility.initializeTSIM(this, calledFrom);
  }

  @Override
  public void updateNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    // An update is treated exactly like a heartbeat.
    TSIMWSUtility.heartBeatPerform(this);
  }

  /**
   * A failed update leaves this component untouched; the error callbacks below are likewise empty.
   */
  @Override
  public void updateErrorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
  }

  @Override
  public void heartbeatNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    TSIMWSUtility.heartBeatPerform(this);
  }

  @Override
  public void connectedNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    TSIMWSUtility.initializeTSIM(this, calledFrom);

  }

  @Override
  public void disconnectedNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    TSIMWSUtility.initializeTSIM(this, calledFrom);
  }

  @Override
  public void initDeleteNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
  }

  @Override
  public void errorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
  }

  @Override
  public void relatedComponentChangedNotification(ComponentType componet, String change)
      throws ComponentManagementException {
  }

  @Override
  public String toString() {
    return super.toString();
  }

  @Override
  public void registerationErrorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
  }

  @Override
  public void initializationErrorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
  }

  @Override
  public void deleteErrorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
  }

  @Override
  public void componentInfoNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
    // A null result leaves both OS and version as they were.
    ComponentInfo componentInfo = TSIMWSUtility.componentInfoNotification(this);
    if (componentInfo != null) {
      // An OS that is unset, or that differs ignoring case, is replaced. A null OS is filled
      // in, and "Linux" against "LINUX" leaves "Linux" in place. The version is replaced only
      // when already set, since a null version marks the TSIM as not yet registered.
      if (this.getServerOs() == null || !this.getServerOs().equalsIgnoreCase(componentInfo.getOS())) {
        this.setServerOs(componentInfo.getOS());
      }
      if (this.getServerVersion() != null && !this.getServerVersion().equalsIgnoreCase(componentInfo.getVersion())) {
        this.setServerVersion(componentInfo.getVersion());
      }
    }
  }

}
