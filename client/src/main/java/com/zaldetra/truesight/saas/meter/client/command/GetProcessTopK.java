package com.zaldetra.truesight.saas.meter.client.command;

import org.immutables.value.Value;

/**
 * Top-K processes command; each typed number asks for the top number processes by one measure.
 */
public abstract class GetProcessTopK {

    @Value.Immutable
    public abstract static class TypedNumber {

        public enum Type {
            CPU,
            MEMORY
        }

        /**
         * Type of number
         */
        @Value.Default
        public Type type() {
            return Type.CPU;
        }

        @Value.Default
        public int number() {
            return 10;
        }

    }
}
