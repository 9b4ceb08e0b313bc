package com.zaldetra.truesight.saas.meter.client.command;

import org.immutables.value.Value;

/**
 * Process info command; the processes it asks for are picked by typed expressions.
 */
public abstract class GetProcessInfo {

    @Value.Immutable
    public abstract static class TypedExpression {

        public enum Type {
            NAME,
            REGEX
        }

        /**
         * Type of expression
         */
        @Value.Default
        public Type type() {
            return Type.REGEX;
        }

        public abstract String expression();

    }
}
