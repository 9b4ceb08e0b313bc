/*
 * Describes a meter host: version and hostname, optional OS and machine strings, one memory
 * object, and lists of CPUs, file systems, interfaces, packages and listeners. Jackson reads it as
 * the generated immutable class, whose builder needs meterVersion, hostname and memory and leaves
 * each list empty and each Optional absent when unset.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import com.zaldetra.truesight.saas.meter.client.response.model.AppListener;
import com.zaldetra.truesight.saas.meter.client.response.model.Cpu;
import com.zaldetra.truesight.saas.meter.client.response.model.DiscoveredPackage;
import com.zaldetra.truesight.saas.meter.client.response.model.FileSystem;
import com.zaldetra.truesight.saas.meter.client.response.model.Interface;
import com.zaldetra.truesight.saas.meter.client.response.model.Memory;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableGetSystemInfoResponse.class)
public abstract class GetSystemInfoResponse implements Response {

    public abstract String meterVersion();

    public abstract String hostname();

    public abstract Optional<String> mach();

    public abstract Optional<String> osver();

    public abstract Optional<String> machdesc();

    public abstract Optional<String> osname();

    public abstract Optional<String> arch();

    public abstract Optional<String> version();

    public abstract Optional<String> vendname();

    public abstract Optional<String> patch();

    public abstract List<Cpu> cpus();

    public abstract List<FileSystem> filesystems();

    /**
     * Memory is a required nested object, not Optional, so building without it throws
     * IllegalStateException naming [memory], as the test checks.
     */
    public abstract Memory memory();

    public abstract List<Interface> interfaces();

    public abstract List<DiscoveredPackage> discoveredPackages();

    public abstract List<AppListener> appListeners();

}
