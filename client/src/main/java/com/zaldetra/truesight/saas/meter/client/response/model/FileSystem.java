/*
 * One file system as four required strings (directory, device, type and system type names), read
 * from JSON into the generated immutable class.
 */
package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableFileSystem.class)
public abstract class FileSystem {

    public abstract String dirName();

    public abstract String devName();

    public abstract String typeName();

    public abstract String sysTypeName();

}
