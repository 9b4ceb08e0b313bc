/*
 * Looks up component records held in the cache that CachesManager returns for
 * COMPONENT_MANAGEMENT_CACHE, by id, type, tenant or DNS name. The static initializer and the
 * constructor both resolve that cache into one shared static field. If the cache was never found,
 * the field is null and every query returns an empty Optional. Each query first takes a view
 * flagged SKIP_CACHE_LOAD and CACHE_MODE_LOCAL. getComponent then does a direct key lookup; every
 * other query streams the values and filters them in memory.
 */
package com.zaldetra.truesight.api.extended.component;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.component.IComponentType;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.infinispan.AdvancedCache;
import org.infinispan.Cache;
import org.infinispan.context.Flag;

public final class ComponentsDAO {

  /**
   * Shared by all callers and instances; it stays null until a lookup finds the named cache.
   */
  private static Cache<Integer, IComponentType> componentCache = null;
  static {
    Optional<Cache<?, ?>> dpCacheOptional =
        CachesManager.getInstance().getCache("COMPONENT_MANAGEMENT_CACHE");
    if (dpCacheOptional.isPresent()) {
      componentCache = (Cache<Integer, IComponentType>) dpCacheOptional.get();
    }

  }

  private static AdvancedCache<Integer, IComponentType> getAdvancedCacheWithFlag(
      Cache<Integer, IComponentType> ch) {
    // SKIP_CACHE_LOAD keeps any configured cache loader from being consulted, and CACHE_MODE_LOCAL
    // confines the call to this node. Results therefore reflect only entries already in local
    // memory.
    return ch.getAdvancedCache().withFlags(Flag.SKIP_CACHE_LOAD, Flag.CACHE_MODE_LOCAL);
  }


  /**
   * Resolves the cache again. If it is absent at this point, the value set earlier is kept rather
   * than cleared.
   */
  public ComponentsDAO() {
    Optional<Cache<?, ?>> dpCacheOptional =
        CachesManager.getInstance().getCache("COMPONENT_MANAGEMENT_CACHE");
    if (dpCacheOptional.isPresent()) {
      componentCache = (Cache<Integer, IComponentType>) dpCacheOptional.get();
    }
  }


  public static Optional<List<IComponentType>> getAllComponents() {
    if (componentCache == null) {
      return Optional.empty();
    }
    List<IComponentType> components = getAdvancedCacheWithFlag(componentCache).values().stream()
        .collect(Collectors.toList());
    return Optional.of(components);
  }

  public static Optional<List<IComponentType>> getComponentsByType(String type) {
    if (componentCache == null || null == type) {
      return Optional.empty();
    }
    List<IComponentType> components = getAdvancedCacheWithFlag(componentCache).values().stream()
        .filter(dp -> dp.getType().equals(type)).collect(Collectors.toList());
    return Optional.of(components);
  }

  /**
   * Scans the values for a matching getServerID instead of using the cache key. Null entries are
   * skipped, and the first match in iteration order wins.
   */
  public static Optional<IComponentType> getComponentById(int componentID) {
    if (componentCache == null) {
      return Optional.empty();
    }
    Predicate<IComponentType> dpIDFilter = (dp) -> {
      return (dp != null && dp.getServerID() == componentID);
    };
    Optional<IComponentType> opComponent = getAdvancedCacheWithFlag(componentCache).values().stream()
        .filter(dpIDFilter).findFirst();
    return opComponent;
  }

  public static Optional<IComponentType> getComponent(int componentID) {
    if (componentCache != null) {
      IComponentType component =
          getAdvancedCacheWithFlag(componentCache).get(componentID);
      if (component != null)
        return Optional.of(component);
    }
    return Optional.empty();
  }

  public static Optional<List<IComponentType>> getComponentsByTenant(String tenantName) {
    if (componentCache == null || null == tenantName) {
      return Optional.empty();
    }
    List<IComponentType> components = getAdvancedCacheWithFlag(componentCache).values().stream()
        .filter(dp -> tenantName.equalsIgnoreCase(dp.getServerTenant())).collect(Collectors.toList());
    return Optional.of(components);
  }

  public static Optional<Set<Integer>> getComponentIdsByTenant(String tenantName) {
    if (componentCache == null || null == tenantName) {
      return Optional.empty();
    }
    // Collecting into a Set drops duplicate server ids.
    Set<Integer> components = getAdvancedCacheWithFlag(componentCache).values().stream()
        .filter(dp -> tenantName.equalsIgnoreCase(dp.getServerTenant())).map(dp -> dp.getServerID())
        .collect(Collectors.toSet());
    return Optional.of(components);
  }

  public static Optional<List<IComponentType>> getComponentsByTenantAndType(String tenantName,
      String type) {
    if (componentCache == null || null == tenantName || type == null) {
      return Optional.empty();
    }
    List<IComponentType> components = getAdvancedCacheWithFlag(componentCache).values().stream()
        .filter(dp -> dp.getType().equals(type) && tenantName.equalsIgnoreCase(dp.getServerTenant()))
        .collect(Collectors.toList());
    return Optional.of(components);

  }

  public static Optional<IComponentType> getComponentByName(String componentName, String type) {
    if (componentCache == null || type == null || componentName == null) {
      return Optional.empty();
    }
    // The DNS name is compared ignoring case and the type exactly. The first entry matching both
    // is returned.
    Predicate<IComponentType> dnsNameFilter = (dp) -> {
      return (dp != null && dp.getServerDNSName().equalsIgnoreCase(componentName)
          && type.equals(dp.getType()));
    };
    Optional<IComponentType> dprovider = getAdvancedCacheWithFlag(componentCache).values().stream()
        .filter(dnsNameFilter).findFirst();
    return dprovider;
  }
}
