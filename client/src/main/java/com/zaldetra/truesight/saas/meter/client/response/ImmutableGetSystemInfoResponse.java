package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.AppListener;
import com.zaldetra.truesight.saas.meter.client.response.model.Cpu;
import com.zaldetra.truesight.saas.meter.client.response.model.DiscoveredPackage;
import com.zaldetra.truesight.saas.meter.client.response.model.FileSystem;
import com.zaldetra.truesight.saas.meter.client.response.model.Interface;
import com.zaldetra.truesight.saas.meter.client.response.model.Memory;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Immutable value of a GetSystemInfoResponse. meterVersion, hostname and memory are always
 * non-null when built through the builder, a with-method or JSON. The eight optional strings are
 * held as nullable fields and exposed as Optional. The five lists are Guava immutable lists and
 * are never null.
 */
public final class ImmutableGetSystemInfoResponse extends GetSystemInfoResponse {
  private final String meterVersion;
  private final String hostname;
  private final String mach;
  private final String osver;
  private final String machdesc;
  private final String osname;
  private final String arch;
  private final String version;
  private final String vendname;
  private final String patch;
  private final ImmutableList<Cpu> cpus;
  private final ImmutableList<FileSystem> filesystems;
  private final Memory memory;
  private final ImmutableList<Interface> interfaces;
  private final ImmutableList<DiscoveredPackage> discoveredPackages;
  private final ImmutableList<AppListener> appListeners;

  /**
   * Performs no checks of its own. Every caller must already have rejected null for the three
   * required values and must pass immutable lists, since the accessors return the fields as they
   * are.
   */
  private ImmutableGetSystemInfoResponse(
      String meterVersion,
      String hostname,
      String mach,
      String osver,
      String machdesc,
      String osname,
      String arch,
      String version,
      String vendname,
      String patch,
      ImmutableList<Cpu> cpus,
      ImmutableList<FileSystem> filesystems,
      Memory memory,
      ImmutableList<Interface> interfaces,
      ImmutableList<DiscoveredPackage> discoveredPackages,
      ImmutableList<AppListener> appListeners) {
    this.meterVersion = meterVersion;
    this.hostname = hostname;
    this.mach = mach;
    this.osver = osver;
    this.machdesc = machdesc;
    this.osname = osname;
    this.arch = arch;
    this.version = version;
    this.vendname = vendname;
    this.patch = patch;
    this.cpus = cpus;
    this.filesystems = filesystems;
    this.memory = memory;
    this.interfaces = interfaces;
    this.discoveredPackages = discoveredPackages;
    this.appListeners = appListeners;
  }

  @JsonProperty("meterVersion")
  @Override
  public String meterVersion() {
    return meterVersion;
  }

  @JsonProperty("hostname")
  @Override
  public String hostname() {
    return hostname;
  }

  /**
   * Absent is stored as null rather than as an empty Optional, so equals, hashCode and toString
   * treat the field as a plain nullable string. The same holds for osver through patch.
   */
  @JsonProperty("mach")
  @Override
  public Optional<String> mach() {
    return Optional.ofNullable(mach);
  }

  @JsonProperty("osver")
  @Override
  public Optional<String> osver() {
    return Optional.ofNullable(osver);
  }

  @JsonProperty("machdesc")
  @Override
  public Optional<String> machdesc() {
    return Optional.ofNullable(machdesc);
  }

  @JsonProperty("osname")
  @Override
  public Optional<String> osname() {
    return Optional.ofNullable(osname);
  }

  @JsonProperty("arch")
  @Override
  public Optional<String> arch() {
    return Optional.ofNullable(arch);
  }

  @JsonProperty("version")
  @Override
  public Optional<String> version() {
    return Optional.ofNullable(version);
  }

  @JsonProperty("vendname")
  @Override
  public Optional<String> vendname() {
    return Optional.ofNullable(vendname);
  }

  @JsonProperty("patch")
  @Override
  public Optional<String> patch() {
    return Optional.ofNullable(patch);
  }

  /**
   * Returned directly. The list is immutable, so callers cannot change this instance through it;
   * the same holds for the other list accessors.
   */
  @JsonProperty("cpus")
  @Override
  public ImmutableList<Cpu> cpus() {
    return cpus;
  }

  @JsonProperty("filesystems")
  @Override
  public ImmutableList<FileSystem> filesystems() {
    return filesystems;
  }

  @JsonProperty("memory")
  @Override
  public Memory memory() {
    return memory;
  }

  @JsonProperty("interfaces")
  @Override
  public ImmutableList<Interface> interfaces() {
    return interfaces;
  }

  @JsonProperty("discoveredPackages")
  @Override
  public ImmutableList<DiscoveredPackage> discoveredPackages() {
    return discoveredPackages;
  }

  @JsonProperty("appListeners")
  @Override
  public ImmutableList<AppListener> appListeners() {
    return appListeners;
  }

  /**
   * Returns this when the value is equal, otherwise a copy with only meterVersion changed. The
   * equality test runs before the null check; this works only because the current meterVersion is
   * never null. A null argument compares unequal and then fails in requireNonNull with a
   * NullPointerException naming meterVersion.
   */
  public final ImmutableGetSystemInfoResponse withMeterVersion(String value) {
    if (this.meterVersion.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "meterVersion");
    return new ImmutableGetSystemInfoResponse(
        newValue,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Follows the same rules as withMeterVersion: an equal value returns this, and null throws
   * NullPointerException naming hostname.
   */
  public final ImmutableGetSystemInfoResponse withHostname(String value) {
    if (this.hostname.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "hostname");
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        newValue,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Rejects null before comparing, so this overload cannot clear mach; use the Optional overload
   * with Optional.empty() to remove it. Objects.equals is needed because the current mach may be
   * null.
   */
  public final ImmutableGetSystemInfoResponse withMach(String value) {
    String newValue = Objects.requireNonNull(value, "mach");
    if (Objects.equals(this.mach, newValue)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        newValue,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Optional.empty() clears mach to absent. Returns this when the resulting value matches,
   * including when both are absent. A null Optional throws NullPointerException.
   */
  public final ImmutableGetSystemInfoResponse withMach(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.mach, value)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        value,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same null and equality rules as withMach(String).
   */
  public final ImmutableGetSystemInfoResponse withOsver(String value) {
    String newValue = Objects.requireNonNull(value, "osver");
    if (Objects.equals(this.osver, newValue)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        newValue,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same rules as withMach(Optional): an empty Optional clears the value.
   */
  public final ImmutableGetSystemInfoResponse withOsver(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.osver, value)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        value,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same null and equality rules as withMach(String).
   */
  public final ImmutableGetSystemInfoResponse withMachdesc(String value) {
    String newValue = Objects.requireNonNull(value, "machdesc");
    if (Objects.equals(this.machdesc, newValue)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        newValue,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same rules as withMach(Optional): an empty Optional clears the value.
   */
  public final ImmutableGetSystemInfoResponse withMachdesc(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.machdesc, value)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        value,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same null and equality rules as withMach(String).
   */
  public final ImmutableGetSystemInfoResponse withOsname(String value) {
    String newValue = Objects.requireNonNull(value, "osname");
    if (Objects.equals(this.osname, newValue)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        newValue,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same rules as withMach(Optional): an empty Optional clears the value.
   */
  public final ImmutableGetSystemInfoResponse withOsname(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.osname, value)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        value,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same null and equality rules as withMach(String).
   */
  public final ImmutableGetSystemInfoResponse withArch(String value) {
    String newValue = Objects.requireNonNull(value, "arch");
    if (Objects.equals(this.arch, newValue)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        newValue,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same rules as withMach(Optional): an empty Optional clears the value.
   */
  public final ImmutableGetSystemInfoResponse withArch(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.arch, value)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        value,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same null and equality rules as withMach(String).
   */
  public final ImmutableGetSystemInfoResponse withVersion(String value) {
    String newValue = Objects.requireNonNull(value, "version");
    if (Objects.equals(this.version, newValue)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        newValue,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same rules as withMach(Optional): an empty Optional clears the value.
   */
  public final ImmutableGetSystemInfoResponse withVersion(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.version, value)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        value,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same null and equality rules as withMach(String).
   */
  public final ImmutableGetSystemInfoResponse withVendname(String value) {
    String newValue = Objects.requireNonNull(value, "vendname");
    if (Objects.equals(this.vendname, newValue)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        newValue,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same rules as withMach(Optional): an empty Optional clears the value.
   */
  public final ImmutableGetSystemInfoResponse withVendname(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.vendname, value)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        value,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same null and equality rules as withMach(String).
   */
  public final ImmutableGetSystemInfoResponse withPatch(String value) {
    String newValue = Objects.requireNonNull(value, "patch");
    if (Objects.equals(this.patch, newValue)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        newValue,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same rules as withMach(Optional): an empty Optional clears the value.
   */
  public final ImmutableGetSystemInfoResponse withPatch(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.patch, value)) return this;
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        value,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Always builds a new instance, even when the elements equal the current list, because no
   * comparison is made. ImmutableList.copyOf throws NullPointerException on a null array or a null
   * element.
   */
  public final ImmutableGetSystemInfoResponse withCpus(Cpu... elements) {
    ImmutableList<Cpu> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        newValue,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Short-circuits only when given the very same list object, such as the one returned by cpus().
   * An equal but distinct iterable still yields a new instance. The copy detaches the result from
   * later changes to a mutable argument, and a null element throws NullPointerException.
   */
  public final ImmutableGetSystemInfoResponse withCpus(Iterable<? extends Cpu> elements) {
    if (this.cpus == elements) return this;
    ImmutableList<Cpu> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        newValue,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same as withCpus(Cpu...): always a new instance, and null elements are rejected.
   */
  public final ImmutableGetSystemInfoResponse withFilesystems(FileSystem... elements) {
    ImmutableList<FileSystem> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        newValue,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same identity-only short-circuit and copying as withCpus(Iterable).
   */
  public final ImmutableGetSystemInfoResponse withFilesystems(Iterable<? extends FileSystem> elements) {
    if (this.filesystems == elements) return this;
    ImmutableList<FileSystem> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        newValue,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * This is a reference comparison, not equals, so an equal but distinct Memory still produces a
   * new instance. A null argument fails the identity test and then throws NullPointerException
   * naming memory.
   */
  public final ImmutableGetSystemInfoResponse withMemory(Memory value) {
    if (this.memory == value) return this;
    Memory newValue = Objects.requireNonNull(value, "memory");
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        newValue,
        this.interfaces,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same as withCpus(Cpu...): always a new instance, and null elements are rejected.
   */
  public final ImmutableGetSystemInfoResponse withInterfaces(Interface... elements) {
    ImmutableList<Interface> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        newValue,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same identity-only short-circuit and copying as withCpus(Iterable).
   */
  public final ImmutableGetSystemInfoResponse withInterfaces(Iterable<? extends Interface> elements) {
    if (this.interfaces == elements) return this;
    ImmutableList<Interface> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        newValue,
        this.discoveredPackages,
        this.appListeners);
  }

  /**
   * Same as withCpus(Cpu...): always a new instance, and null elements are rejected.
   */
  public final ImmutableGetSystemInfoResponse withDiscoveredPackages(DiscoveredPackage... elements) {
    ImmutableList<DiscoveredPackage> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        newValue,
        this.appListeners);
  }

  /**
   * Same identity-only short-circuit and copying as withCpus(Iterable).
   */
  public final ImmutableGetSystemInfoResponse withDiscoveredPackages(Iterable<? extends DiscoveredPackage> elements) {
    if (this.discoveredPackages == elements) return this;
    ImmutableList<DiscoveredPackage> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        newValue,
        this.appListeners);
  }

  /**
   * Same as withCpus(Cpu...): always a new instance, and null elements are rejected.
   */
  public final ImmutableGetSystemInfoResponse withAppListeners(AppListener... elements) {
    ImmutableList<AppListener> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        newValue);
  }

  /**
   * Same identity-only short-circuit and copying as withCpus(Iterable).
   */
  public final ImmutableGetSystemInfoResponse withAppListeners(Iterable<? extends AppListener> elements) {
    if (this.appListeners == elements) return this;
    ImmutableList<AppListener> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGetSystemInfoResponse(
        this.meterVersion,
        this.hostname,
        this.mach,
        this.osver,
        this.machdesc,
        this.osname,
        this.arch,
        this.version,
        this.vendname,
        this.patch,
        this.cpus,
        this.filesystems,
        this.memory,
        this.interfaces,
        this.discoveredPackages,
        newValue);
  }

  /**
   * Only another ImmutableGetSystemInfoResponse can be equal; a different GetSystemInfoResponse
   * implementation holding the same values is not.
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGetSystemInfoResponse
        && equalTo((ImmutableGetSystemInfoResponse) another);
  }

  /**
   * Required fields and lists are compared with plain equals because they are never null here.
   * Optional strings use Objects.equals so that two absent values match. Lists compare element by
   * element in order, so the same CPUs in a different order are unequal.
   */
  private boolean equalTo(ImmutableGetSystemInfoResponse another) {
    return meterVersion.equals(another.meterVersion)
        && hostname.equals(another.hostname)
        && Objects.equals(mach, another.mach)
        && Objects.equals(osver, another.osver)
        && Objects.equals(machdesc, another.machdesc)
        && Objects.equals(osname, another.osname)
        && Objects.equals(arch, another.arch)
        && Objects.equals(version, another.version)
        && Objects.equals(vendname, another.vendname)
        && Objects.equals(patch, another.patch)
        && cpus.equals(another.cpus)
        && filesystems.equals(another.filesystems)
        && memory.equals(another.memory)
        && interfaces.equals(another.interfaces)
        && discoveredPackages.equals(another.discoveredPackages)
        && appListeners.equals(another.appListeners);
  }

  /**
   * Each step computes h = h * 33 + fieldHash, because (h << 5) + h is 33h. Starting from 5381,
   * the first step gives 5381 * 33 = 177573 plus the hash of meterVersion. Int arithmetic wraps
   * silently on overflow, which changes only the value. Absent optionals add 0 through
   * Objects.hashCode(null). Every field hashed here must also be compared in equalTo, or equal
   * instances could hash differently.
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + meterVersion.hashCode();
    h += (h << 5) + hostname.hashCode();
    h += (h << 5) + Objects.hashCode(mach);
    h += (h << 5) + Objects.hashCode(osver);
    h += (h << 5) + Objects.hashCode(machdesc);
    h += (h << 5) + Objects.hashCode(osname);
    h += (h << 5) + Objects.hashCode(arch);
    h += (h << 5) + Objects.hashCode(version);
    h += (h << 5) + Objects.hashCode(vendname);
    h += (h << 5) + Objects.hashCode(patch);
    h += (h << 5) + cpus.hashCode();
    h += (h << 5) + filesystems.hashCode();
    h += (h << 5) + memory.hashCode();
    h += (h << 5) + interfaces.hashCode();
    h += (h << 5) + discoveredPackages.hashCode();
    h += (h << 5) + appListeners.hashCode();
    return h;
  }

  /**
   * Labels the output with the abstract type name, not this class name. omitNullValues drops
   * absent optionals, while the lists are always printed, even when empty.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("GetSystemInfoResponse")
        .omitNullValues()
        .add("meterVersion", meterVersion)
        .add("hostname", hostname)
        .add("mach", mach)
        .add("osver", osver)
        .add("machdesc", machdesc)
        .add("osname", osname)
        .add("arch", arch)
        .add("version", version)
        .add("vendname", vendname)
        .add("patch", patch)
        .add("cpus", cpus)
        .add("filesystems", filesystems)
        .add("memory", memory)
        .add("interfaces", interfaces)
        .add("discoveredPackages", discoveredPackages)
        .add("appListeners", appListeners)
        .toString();
  }

  /**
   * Jackson binding target read by {@link #fromJson(Json)}; its accessors are unsupported.
   * @deprecated Do not use this class, it is a part of JSON binding
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends GetSystemInfoResponse {
    /**
     * Fields start as Optional.empty() or an empty list, so properties absent from the JSON reach
     * fromJson as absent or empty rather than null. meterVersion, hostname and memory start as
     * null, which leaves them unset in the builder and makes build fail. With field visibility
     * NONE, binding goes through the annotated setters only.
     */
    String meterVersion;
    String hostname;
    Optional<String> mach = Optional.empty();
    Optional<String> osver = Optional.empty();
    Optional<String> machdesc = Optional.empty();
    Optional<String> osname = Optional.empty();
    Optional<String> arch = Optional.empty();
    Optional<String> version = Optional.empty();
    Optional<String> vendname = Optional.empty();
    Optional<String> patch = Optional.empty();
    List<Cpu> cpus = ImmutableList.of();
    List<FileSystem> filesystems = ImmutableList.of();
    Memory memory;
    List<Interface> interfaces = ImmutableList.of();
    List<DiscoveredPackage> discoveredPackages = ImmutableList.of();
    List<AppListener> appListeners = ImmutableList.of();
    /**
     * Setters store whatever Jackson passes, null included; the null checks in fromJson handle
     * that.
     */
    @JsonProperty("meterVersion")
    public void setMeterVersion(String meterVersion) {
      this.meterVersion = meterVersion;
    }
    @JsonProperty("hostname")
    public void setHostname(String hostname) {
      this.hostname = hostname;
    }
    @JsonProperty("mach")
    public void setMach(Optional<String> mach) {
      this.mach = mach;
    }
    @JsonProperty("osver")
    public void setOsver(Optional<String> osver) {
      this.osver = osver;
    }
    @JsonProperty("machdesc")
    public void setMachdesc(Optional<String> machdesc) {
      this.machdesc = machdesc;
    }
    @JsonProperty("osname")
    public void setOsname(Optional<String> osname) {
      this.osname = osname;
    }
    @JsonProperty("arch")
    public void setArch(Optional<String> arch) {
      this.arch = arch;
    }
    @JsonProperty("version")
    public void setVersion(Optional<String> version) {
      this.version = version;
    }
    @JsonProperty("vendname")
    public void setVendname(Optional<String> vendname) {
      this.vendname = vendname;
    }
    @JsonProperty("patch")
    public void setPatch(Optional<String> patch) {
      this.patch = patch;
    }
    @JsonProperty("cpus")
    public void setCpus(List<Cpu> cpus) {
      this.cpus = cpus;
    }
    @JsonProperty("filesystems")
    public void setFilesystems(List<FileSystem> filesystems) {
      this.filesystems = filesystems;
    }
    @JsonProperty("memory")
    public void setMemory(Memory memory) {
      this.memory = memory;
    }
    @JsonProperty("interfaces")
    public void setInterfaces(List<Interface> interfaces) {
      this.interfaces = interfaces;
    }
    @JsonProperty("discoveredPackages")
    public void setDiscoveredPackages(List<DiscoveredPackage> discoveredPackages) {
      this.discoveredPackages = discoveredPackages;
    }
    @JsonProperty("appListeners")
    public void setAppListeners(List<AppListener> appListeners) {
      this.appListeners = appListeners;
    }
    /**
     * These accessors throw because this object only carries bound values into fromJson. As a
     * result, passing a Json instance to copyOf or Builder.from throws
     * UnsupportedOperationException.
     */
    @Override
    public String meterVersion() { throw new UnsupportedOperationException(); }
    @Override
    public String hostname() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> mach() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> osver() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> machdesc() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> osname() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> arch() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> version() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> vendname() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> patch() { throw new UnsupportedOperationException(); }
    @Override
    public List<Cpu> cpus() { throw new UnsupportedOperationException(); }
    @Override
    public List<FileSystem> filesystems() { throw new UnsupportedOperationException(); }
    @Override
    public Memory memory() { throw new UnsupportedOperationException(); }
    @Override
    public List<Interface> interfaces() { throw new UnsupportedOperationException(); }
    @Override
    public List<DiscoveredPackage> discoveredPackages() { throw new UnsupportedOperationException(); }
    @Override
    public List<AppListener> appListeners() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method, it is a part of JSON binding
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableGetSystemInfoResponse fromJson(Json json) {
    // Jackson binds the whole input into Json first; this then copies it through the builder, so
    // the same null and required-field checks apply as for values built by hand. A required
    // property missing from the JSON leaves its init bit set, and build throws
    // IllegalStateException naming it.
    ImmutableGetSystemInfoResponse.Builder builder = ImmutableGetSystemInfoResponse.builder();
    if (json.meterVersion != null) {
      builder.meterVersion(json.meterVersion);
    }
    if (json.hostname != null) {
      builder.hostname(json.hostname);
    }
    // json.mach is an Optional, so this tests the Optional reference, not whether it holds a
    // value. An empty Optional passed to builder.mach(Optional) leaves mach absent.
    if (json.mach != null) {
      builder.mach(json.mach);
    }
    if (json.osver != null) {
      builder.osver(json.osver);
    }
    if (json.machdesc != null) {
      builder.machdesc(json.machdesc);
    }
    if (json.osname != null) {
      builder.osname(json.osname);
    }
    if (json.arch != null) {
      builder.arch(json.arch);
    }
    if (json.version != null) {
      builder.version(json.version);
    }
    if (json.vendname != null) {
      builder.vendname(json.vendname);
    }
    if (json.patch != null) {
      builder.patch(json.patch);
    }
    // Appends to an empty list builder, so the JSON array becomes the whole list. A null element
    // in the array makes the list builder throw NullPointerException.
    if (json.cpus != null) {
      builder.addAllCpus(json.cpus);
    }
    if (json.filesystems != null) {
      builder.addAllFilesystems(json.filesystems);
    }
    if (json.memory != null) {
      builder.memory(json.memory);
    }
    if (json.interfaces != null) {
      builder.addAllInterfaces(json.interfaces);
    }
    if (json.discoveredPackages != null) {
      builder.addAllDiscoveredPackages(json.discoveredPackages);
    }
    if (json.appListeners != null) {
      builder.addAllAppListeners(json.appListeners);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link GetSystemInfoResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GetSystemInfoResponse instance
   */
  public static ImmutableGetSystemInfoResponse copyOf(GetSystemInfoResponse instance) {
    // Instances of this class are returned without copying, since none of their fields can change.
    if (instance instanceof ImmutableGetSystemInfoResponse) {
      return (ImmutableGetSystemInfoResponse) instance;
    }
    // Other implementations are read through their accessors, so none of those accessors may
    // throw, and the required ones must not return null.
    return ImmutableGetSystemInfoResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGetSystemInfoResponse ImmutableGetSystemInfoResponse}.
   * <pre>
   * ImmutableGetSystemInfoResponse.builder()
   *    .meterVersion(String) // required {@link GetSystemInfoResponse#meterVersion() meterVersion}
   *    .hostname(String) // required {@link GetSystemInfoResponse#hostname() hostname}
   *    .mach(String) // optional {@link GetSystemInfoResponse#mach() mach}
   *    .osver(String) // optional {@link GetSystemInfoResponse#osver() osver}
   *    .machdesc(String) // optional {@link GetSystemInfoResponse#machdesc() machdesc}
   *    .osname(String) // optional {@link GetSystemInfoResponse#osname() osname}
   *    .arch(String) // optional {@link GetSystemInfoResponse#arch() arch}
   *    .version(String) // optional {@link GetSystemInfoResponse#version() version}
   *    .vendname(String) // optional {@link GetSystemInfoResponse#vendname() vendname}
   *    .patch(String) // optional {@link GetSystemInfoResponse#patch() patch}
   *    .addCpus|addAllCpus(Cpu) // {@link GetSystemInfoResponse#cpus() cpus} elements
   *    .addFilesystems|addAllFilesystems(FileSystem) // {@link GetSystemInfoResponse#filesystems() filesystems} elements
   *    .memory(com.zaldetra.truesight.saas.meter.client.response.model.Memory) // required {@link GetSystemInfoResponse#memory() memory}
   *    .addInterfaces|addAllInterfaces(Interface) // {@link GetSystemInfoResponse#interfaces() interfaces} elements
   *    .addDiscoveredPackages|addAllDiscoveredPackages(DiscoveredPackage) // {@link GetSystemInfoResponse#discoveredPackages() discoveredPackages} elements
   *    .addAppListeners|addAllAppListeners(AppListener) // {@link GetSystemInfoResponse#appListeners() appListeners} elements
   *    .build();
   * </pre>
   * @return A new ImmutableGetSystemInfoResponse builder
   */
  public static ImmutableGetSystemInfoResponse.Builder builder() {
    return new ImmutableGetSystemInfoResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGetSystemInfoResponse ImmutableGetSystemInfoResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * There is one bit per required attribute. initBits starts at 0x7, meaning all three are
     * unset. Each required setter clears its own bit, and build demands zero. Example: after only
     * meterVersion and memory, initBits is 0x7 & ~0x1 & ~0x4 = 0x2, so build reports [hostname]. A
     * further required attribute would need the next bit, 0x8, added to the starting mask.
     */
    private static final long INIT_BIT_METER_VERSION = 0x1L;
    private static final long INIT_BIT_HOSTNAME = 0x2L;
    private static final long INIT_BIT_MEMORY = 0x4L;
    private long initBits = 0x7L;

    private String meterVersion;
    private String hostname;
    /**
     * Optional attributes need no init bit; null here means absent.
     */
    private String mach;
    private String osver;
    private String machdesc;
    private String osname;
    private String arch;
    private String version;
    private String vendname;
    private String patch;
    /**
     * Lists accumulate across add calls. build turns each into an immutable list, and a list never
     * touched becomes empty, never null.
     */
    private ImmutableList.Builder<Cpu> cpus = ImmutableList.builder();
    private ImmutableList.Builder<FileSystem> filesystems = ImmutableList.builder();
    private Memory memory;
    private ImmutableList.Builder<Interface> interfaces = ImmutableList.builder();
    private ImmutableList.Builder<DiscoveredPackage> discoveredPackages = ImmutableList.builder();
    private ImmutableList.Builder<AppListener> appListeners = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GetSystemInfoResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GetSystemInfoResponse instance) {
      // Required values always overwrite what the builder holds. Optionals are copied only when
      // present, so an absent optional in instance keeps whatever this builder already has. Lists
      // are appended to, not replaced: calling from twice with the same instance doubles every
      // list.
      Objects.requireNonNull(instance, "instance");
      // requireNonNull in the required setters throws if instance returns null for meterVersion,
      // hostname or memory.
      meterVersion(instance.meterVersion());
      hostname(instance.hostname());
      Optional<String> machOptional = instance.mach();
      if (machOptional.isPresent()) {
        mach(machOptional);
      }
      Optional<String> osverOptional = instance.osver();
      if (osverOptional.isPresent()) {
        osver(osverOptional);
      }
      Optional<String> machdescOptional = instance.machdesc();
      if (machdescOptional.isPresent()) {
        machdesc(machdescOptional);
      }
      Optional<String> osnameOptional = instance.osname();
      if (osnameOptional.isPresent()) {
        osname(osnameOptional);
      }
      Optional<String> archOptional = instance.arch();
      if (archOptional.isPresent()) {
        arch(archOptional);
      }
      Optional<String> versionOptional = instance.version();
      if (versionOptional.isPresent()) {
        version(versionOptional);
      }
      Optional<String> vendnameOptional = instance.vendname();
      if (vendnameOptional.isPresent()) {
        vendname(vendnameOptional);
      }
      Optional<String> patchOptional = instance.patch();
      if (patchOptional.isPresent()) {
        patch(patchOptional);
      }
      addAllCpus(instance.cpus());
      addAllFilesystems(instance.filesystems());
      memory(instance.memory());
      addAllInterfaces(instance.interfaces());
      addAllDiscoveredPackages(instance.discoveredPackages());
      addAllAppListeners(instance.appListeners());
      return this;
    }

    /**
     * Initializes the value for the {@link GetSystemInfoResponse#meterVersion() meterVersion} attribute.
     * @param meterVersion The value for meterVersion 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("meterVersion")
    public final Builder meterVersion(String meterVersion) {
      // Setting a required value twice is allowed; the last call wins and the bit stays cleared.
      // Null throws before the bit is cleared, leaving the builder unchanged.
      this.meterVersion = Objects.requireNonNull(meterVersion, "meterVersion");
      initBits &= ~INIT_BIT_METER_VERSION;
      return this;
    }

    /**
     * Initializes the value for the {@link GetSystemInfoResponse#hostname() hostname} attribute.
     * @param hostname The value for hostname 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("hostname")
    public final Builder hostname(String hostname) {
      this.hostname = Objects.requireNonNull(hostname, "hostname");
      initBits &= ~INIT_BIT_HOSTNAME;
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#mach() mach} to mach.
     * @param mach The value for mach
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder mach(String mach) {
      // Rejects null. To reset mach to absent, use mach(Optional.empty()). The same applies to
      // osver through patch.
      this.mach = Objects.requireNonNull(mach, "mach");
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#mach() mach} to mach.
     * @param mach The value for mach
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("mach")
    public final Builder mach(Optional<String> mach) {
      // An empty Optional clears any earlier value, and a null Optional throws
      // NullPointerException. The same applies to the other Optional overloads.
      this.mach = mach.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#osver() osver} to osver.
     * @param osver The value for osver
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder osver(String osver) {
      this.osver = Objects.requireNonNull(osver, "osver");
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#osver() osver} to osver.
     * @param osver The value for osver
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("osver")
    public final Builder osver(Optional<String> osver) {
      this.osver = osver.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#machdesc() machdesc} to machdesc.
     * @param machdesc The value for machdesc
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder machdesc(String machdesc) {
      this.machdesc = Objects.requireNonNull(machdesc, "machdesc");
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#machdesc() machdesc} to machdesc.
     * @param machdesc The value for machdesc
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("machdesc")
    public final Builder machdesc(Optional<String> machdesc) {
      this.machdesc = machdesc.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#osname() osname} to osname.
     * @param osname The value for osname
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder osname(String osname) {
      this.osname = Objects.requireNonNull(osname, "osname");
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#osname() osname} to osname.
     * @param osname The value for osname
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("osname")
    public final Builder osname(Optional<String> osname) {
      this.osname = osname.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#arch() arch} to arch.
     * @param arch The value for arch
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder arch(String arch) {
      this.arch = Objects.requireNonNull(arch, "arch");
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#arch() arch} to arch.
     * @param arch The value for arch
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("arch")
    public final Builder arch(Optional<String> arch) {
      this.arch = arch.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#version() version} to version.
     * @param version The value for version
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder version(String version) {
      this.version = Objects.requireNonNull(version, "version");
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#version() version} to version.
     * @param version The value for version
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("version")
    public final Builder version(Optional<String> version) {
      this.version = version.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#vendname() vendname} to vendname.
     * @param vendname The value for vendname
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder vendname(String vendname) {
      this.vendname = Objects.requireNonNull(vendname, "vendname");
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#vendname() vendname} to vendname.
     * @param vendname The value for vendname
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("vendname")
    public final Builder vendname(Optional<String> vendname) {
      this.vendname = vendname.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#patch() patch} to patch.
     * @param patch The value for patch
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder patch(String patch) {
      this.patch = Objects.requireNonNull(patch, "patch");
      return this;
    }

    /**
     * Initializes the optional value {@link GetSystemInfoResponse#patch() patch} to patch.
     * @param patch The value for patch
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("patch")
    public final Builder patch(Optional<String> patch) {
      this.patch = patch.orElse(null);
      return this;
    }

    /**
     * Adds one element to {@link GetSystemInfoResponse#cpus() cpus} list.
     * @param element A cpus element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addCpus(Cpu element) {
      // Guava's list builder rejects a null element with NullPointerException; the array and
      // iterable variants do the same for each element.
      cpus.add(element);
      return this;
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#cpus() cpus} list.
     * @param elements An array of cpus elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addCpus(Cpu... elements) {
      cpus.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link GetSystemInfoResponse#cpus() cpus} list.
     * @param elements An iterable of cpus elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("cpus")
    public final Builder cpus(Iterable<? extends Cpu> elements) {
      // Discards elements added earlier, unlike addAllCpus, which appends.
      this.cpus = ImmutableList.builder();
      return addAllCpus(elements);
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#cpus() cpus} list.
     * @param elements An iterable of cpus elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllCpus(Iterable<? extends Cpu> elements) {
      this.cpus.addAll(elements);
      return this;
    }

    /**
     * Adds one element to {@link GetSystemInfoResponse#filesystems() filesystems} list.
     * @param element A filesystems element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addFilesystems(FileSystem element) {
      filesystems.add(element);
      return this;
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#filesystems() filesystems} list.
     * @param elements An array of filesystems elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addFilesystems(FileSystem... elements) {
      filesystems.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link GetSystemInfoResponse#filesystems() filesystems} list.
     * @param elements An iterable of filesystems elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("filesystems")
    public final Builder filesystems(Iterable<? extends FileSystem> elements) {
      // Discards elements added earlier, unlike addAllFilesystems, which appends.
      this.filesystems = ImmutableList.builder();
      return addAllFilesystems(elements);
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#filesystems() filesystems} list.
     * @param elements An iterable of filesystems elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllFilesystems(Iterable<? extends FileSystem> elements) {
      this.filesystems.addAll(elements);
      return this;
    }

    /**
     * Initializes the value for the {@link GetSystemInfoResponse#memory() memory} attribute.
     * @param memory The value for memory 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("memory")
    public final Builder memory(Memory memory) {
      // Same rules as meterVersion: null is rejected before the bit is cleared.
      this.memory = Objects.requireNonNull(memory, "memory");
      initBits &= ~INIT_BIT_MEMORY;
      return this;
    }

    /**
     * Adds one element to {@link GetSystemInfoResponse#interfaces() interfaces} list.
     * @param element A interfaces element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addInterfaces(Interface element) {
      interfaces.add(element);
      return this;
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#interfaces() interfaces} list.
     * @param elements An array of interfaces elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addInterfaces(Interface... elements) {
      interfaces.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link GetSystemInfoResponse#interfaces() interfaces} list.
     * @param elements An iterable of interfaces elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("interfaces")
    public final Builder interfaces(Iterable<? extends Interface> elements) {
      // Discards elements added earlier, unlike addAllInterfaces, which appends.
      this.interfaces = ImmutableList.builder();
      return addAllInterfaces(elements);
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#interfaces() interfaces} list.
     * @param elements An iterable of interfaces elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllInterfaces(Iterable<? extends Interface> elements) {
      this.interfaces.addAll(elements);
      return this;
    }

    /**
     * Adds one element to {@link GetSystemInfoResponse#discoveredPackages() discoveredPackages} list.
     * @param element A discoveredPackages element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addDiscoveredPackages(DiscoveredPackage element) {
      discoveredPackages.add(element);
      return this;
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#discoveredPackages() discoveredPackages} list.
     * @param elements An array of discoveredPackages elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addDiscoveredPackages(DiscoveredPackage... elements) {
      discoveredPackages.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link GetSystemInfoResponse#discoveredPackages() discoveredPackages} list.
     * @param elements An iterable of discoveredPackages elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("discoveredPackages")
    public final Builder discoveredPackages(Iterable<? extends DiscoveredPackage> elements) {
      // Discards elements added earlier, unlike addAllDiscoveredPackages, which appends.
      this.discoveredPackages = ImmutableList.builder();
      return addAllDiscoveredPackages(elements);
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#discoveredPackages() discoveredPackages} list.
     * @param elements An iterable of discoveredPackages elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllDiscoveredPackages(Iterable<? extends DiscoveredPackage> elements) {
      this.discoveredPackages.addAll(elements);
      return this;
    }

    /**
     * Adds one element to {@link GetSystemInfoResponse#appListeners() appListeners} list.
     * @param element A appListeners element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAppListeners(AppListener element) {
      appListeners.add(element);
      return this;
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#appListeners() appListeners} list.
     * @param elements An array of appListeners elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAppListeners(AppListener... elements) {
      appListeners.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link GetSystemInfoResponse#appListeners() appListeners} list.
     * @param elements An iterable of appListeners elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("appListeners")
    public final Builder appListeners(Iterable<? extends AppListener> elements) {
      // Discards elements added earlier, unlike addAllAppListeners, which appends.
      this.appListeners = ImmutableList.builder();
      return addAllAppListeners(elements);
    }

    /**
     * Adds elements to {@link GetSystemInfoResponse#appListeners() appListeners} list.
     * @param elements An iterable of appListeners elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllAppListeners(Iterable<? extends AppListener> elements) {
      this.appListeners.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableGetSystemInfoResponse ImmutableGetSystemInfoResponse}.
     * @return An immutable instance of GetSystemInfoResponse
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableGetSystemInfoResponse build() {
      // Fails before any list is built, so a failed build leaves the builder intact to be
      // completed and built again.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Each list builder becomes an immutable list here, so later additions to this builder do
      // not reach the returned instance.
      return new ImmutableGetSystemInfoResponse(
          meterVersion,
          hostname,
          mach,
          osver,
          machdesc,
          osname,
          arch,
          version,
          vendname,
          patch,
          cpus.build(),
          filesystems.build(),
          memory,
          interfaces.build(),
          discoveredPackages.build(),
          appListeners.build());
    }

    /**
     * Lists the missing names in the fixed order meterVersion, hostname, memory. For example, when
     * only meterVersion was set, the message ends with "not set [hostname, memory]".
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_METER_VERSION) != 0) attributes.add("meterVersion");
      if ((initBits & INIT_BIT_HOSTNAME) != 0) attributes.add("hostname");
      if ((initBits & INIT_BIT_MEMORY) != 0) attributes.add("memory");
      return "Cannot build GetSystemInfoResponse, some of required attributes are not set " + attributes;
    }
  }
}
