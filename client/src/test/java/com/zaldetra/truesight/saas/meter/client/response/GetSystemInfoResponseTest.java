/*
 * Checks the generated system-info value against Jackson and against its own builder: a populated
 * value must survive a write-then-read round trip unchanged, and a builder missing memory must
 * refuse to build.
 */
package com.zaldetra.truesight.saas.meter.client.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.truesight.saas.meter.client.response.model.ImmutableAppListener;
import com.zaldetra.truesight.saas.meter.client.response.model.ImmutableInterface;
import com.zaldetra.truesight.saas.meter.client.response.model.ImmutableMemory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

import org.junit.jupiter.api.Test;

class GetSystemInfoResponseTest {

    /**
     * This is the shared starting builder, with the two required strings and one Optional set;
     * memory is left out so that each test decides it.
     */
    private static ImmutableGetSystemInfoResponse.Builder host() {
        return ImmutableGetSystemInfoResponse.builder().meterVersion("4.2").hostname("db1").osname("Linux");
    }

    @Test
    void jsonRoundTripKeepsNestedValues() throws Exception {
        // Jdk8Module lets Jackson write and read Optional attributes such as osname; GuavaModule
        // is registered alongside it.
        ObjectMapper mapper = new ObjectMapper().registerModule(new GuavaModule()).registerModule(new Jdk8Module());
        GetSystemInfoResponse info = host()
                .memory(ImmutableMemory.builder().installed(16384).usable(15900).build())
                .addInterfaces(ImmutableInterface.builder().name("eth0").type("ethernet").mtu(1500).flagBits(3)
                        .addAddrs("10.0.0.5").build())
                .addAppListeners(ImmutableAppListener.builder().port(5432).proto("tcp").process("postgres").build())
                .build();
        // Equality in the generated class is by value, so this passes only if every attribute,
        // including the nested memory, interface and listener, reads back equal.
        assertEquals(info, mapper.readValue(mapper.writeValueAsString(info), GetSystemInfoResponse.class));
    }

    @Test
    void builderWithoutMemoryRefuses() {
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> host().build());
        // The message lists the missing required attributes in brackets; memory is the only one
        // host leaves unset, and the message is shown if the assertion fails.
        assertTrue(e.getMessage().endsWith("[memory]"), e.getMessage());
    }
}
