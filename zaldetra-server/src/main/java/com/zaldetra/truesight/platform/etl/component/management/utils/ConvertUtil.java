/*
 * Converts between the Component DTO and the typed ComponentType in both directions. Going to
 * ComponentType, it builds an instance from the type string, copies the server fields, then writes
 * stored attribute values into the attributes that instance already declares, matched by name.
 * Going back, it builds a new Component and new attribute entities holding only name and value,
 * each linked to that new Component. A null input gives null either way.
 */
package com.zaldetra.truesight.platform.etl.component.management.utils;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.ComponentAttributeEntity;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("nls")
public class ConvertUtil {

  public static ComponentType convertDataProviderToComponentType(Component component) {
    // Null input returns null, and so does a type string for which getComponentFromType yields
    // nothing.
    ComponentType componentType = null;
    if (component != null) {
      componentType = ComponentManagementUtils.getComponentFromType(component.getType());
      if (componentType == null)
        return null;
      componentType.setServerID(component.getServerID());
      // The type is copied again even though getComponentFromType already chose the instance from
      // it.
      componentType.setType(component.getType());
      componentType.setServerDNSName(component.getServerDNSName());
      componentType.setServerPort(component.getServerPort());
      componentType.setServerDefaultHttpsPort(component.getServerDefaultHttpsPort());
      componentType.setServerDefaultHttpPort(component.getServerDefaultHttpPort());
      componentType.setCheckProtocol(component.isCheckProtocol());
      componentType.setServerTenant(component.getServerTenant());
      componentType.setServerDescription(component.getServerDescription());
      componentType.setServerOs(component.getServerOs());
      componentType.setServerVersion(component.getServerVersion());
      componentType.setServerProtocol(component.getServerProtocol());
      componentType.setConnectionStatusWithOutDB(component.getConnectionStatus());
      componentType.setCreateTime(component.getCreateTime());
      componentType.setLastModifiedTime(component.getLastModifiedTime());
      componentType.setConnectionErrorMessage(component.getConnectionErrorMessage());
      componentType.setConnectionErrorCode(component.getConnectionErrorCode());
      componentType.setServerSubComponents(component.getServerSubComponents());
    }
    // When component is non-null, componentType is non-null too, because an unknown type already
    // returned at the check above.
    if (component != null && component.getAttributes() != null) {
      for (ComponentAttributeEntity cmAttributeEntity : component.getAttributes()) {
        if (cmAttributeEntity != null) {
          // Stored attributes only overwrite values on attributes the type declares. For a
          // TSIMComponent, a stored cellname value replaces the value of its hidden cellname
          // attribute, while a name the type never declared is dropped.
          ComponentAttributeEntity componentAttribute = getComponentAttribute(componentType, cmAttributeEntity.getAttributeName());
          if (componentAttribute != null)
            componentAttribute.setAttributeValue(cmAttributeEntity.getAttributeValue());
        }
      }
    }
    return componentType;
  }

  /**
   * Linear scan where the first match wins. It takes a ComponentType since that is a Component. A
   * null name throws NullPointerException from name.equals.
   */
  private static ComponentAttributeEntity getComponentAttribute(Component component, String name) {
    for (ComponentAttributeEntity componentAttribute : component.getAttributes()) {
      if (name.equals(componentAttribute.getAttributeName()))
        return componentAttribute;
    }
    return null;
  }

  /**
   * Inverse of convertDataProviderToComponentType, except that attributes come out as new minimal
   * entities rather than the type's full declarations.
   */
  public static Component convertComponentTypeToDataProvider(ComponentType component) {
    Component componentEntity = null;
    if (component != null) {
      componentEntity = new Component();
      componentEntity.setServerID(component.getServerID());
      componentEntity.setType(component.getType());
      componentEntity.setServerDNSName(component.getServerDNSName());
      componentEntity.setServerPort(component.getServerPort());
      componentEntity.setServerDefaultHttpsPort(component.getServerDefaultHttpsPort());
      componentEntity.setServerDefaultHttpPort(component.getServerDefaultHttpPort());
      componentEntity.setCheckProtocol(component.isCheckProtocol());
      componentEntity.setServerTenant(component.getServerTenant());
      componentEntity.setServerDescription(component.getServerDescription());
      componentEntity.setServerOs(component.getServerOs());
      componentEntity.setServerVersion(component.getServerVersion());
      componentEntity.setServerProtocol(component.getServerProtocol());
      componentEntity.setCreateTime(component.getCreateTime());
      componentEntity.setConnectionStatusWithOutDB(component.getConnectionStatus());
      componentEntity.setLastModifiedTime(component.getLastModifiedTime());
      componentEntity.setConnectionErrorMessage(component.getConnectionErrorMessage());
      componentEntity.setConnectionErrorCode(component.getConnectionErrorCode());
      componentEntity.setServerSubComponents(component.getServerSubComponents());
    }
    if (component != null && component.getAttributes() != null) {
      // A HashSet does not keep the source order of the attributes.
      Set<ComponentAttributeEntity> attributes = new HashSet<>();
      for (ComponentAttributeEntity componentAttribute : component.getAttributes()) {
        if (componentAttribute != null) {
          // Only name and value are carried over; settings such as the display flag are not
          // copied.
          ComponentAttributeEntity componentAttributeEntity = new ComponentAttributeEntity();
          componentAttributeEntity.setAttributeName(componentAttribute.getAttributeName());
          componentAttributeEntity.setAttributeValue(componentAttribute.getAttributeValue());
          // Each new attribute points back to the new Component, not to the source ComponentType.
          componentAttributeEntity.setComponent(componentEntity);
          attributes.add(componentAttributeEntity);
        }
      }
      // Skipped when the source has no attribute list, leaving the new Component's own default in
      // place.
      componentEntity.setAttributes(attributes);
    }
    return componentEntity;
  }

}
