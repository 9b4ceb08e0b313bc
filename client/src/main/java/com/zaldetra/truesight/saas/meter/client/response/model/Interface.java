/*
 * One network interface: required name, type, mtu and flagBits, optional hardware and driver
 * strings, and address and flag lists that are empty when unset. flagBits is an int and flags a
 * list of strings, and nothing here ties the two together.
 */
package com.zaldetra.truesight.saas.meter.client.response.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@JsonDeserialize(as = ImmutableInterface.class)
public abstract class Interface {

    public abstract String name();

    public abstract String type();

    public abstract int mtu();

    public abstract Optional<String> ether();

    public abstract Optional<String> driverName();

    public abstract Optional<String> driverVersion();

    public abstract Optional<String> firmwareVersion();

    public abstract List<String> addrs();

    public abstract int flagBits();

    public abstract List<String> flags();

}
