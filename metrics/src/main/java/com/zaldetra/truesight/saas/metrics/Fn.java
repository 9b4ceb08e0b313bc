/*
 * Declares single-method callbacks for metrics that read a Double from a source, convert a Double,
 * and filter a named source against a Measure list.
 */
package com.zaldetra.truesight.saas.metrics;

import com.zaldetra.truesight.saas.meter.client.model.Measure;

import java.util.List;

public interface Fn {
  @FunctionalInterface
  interface GetValue<T> {
    Double getValue(T source);
  }

  @FunctionalInterface
  interface ExtFilter<T> {
    /**
     * Returns nothing, so any output goes through the passed list.
     */
    void filter(String metricName, T source, RateConverter rateConverter, List<Measure> lst);
  }

  @FunctionalInterface
  interface RateConverter {
    Double convert(Double val);
  }

}
