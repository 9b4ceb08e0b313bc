package com.zaldetra.truesight.saas.meter.client.response;

/**
 * Stateless response with a single shared instance, obtained through of().
 */
@SuppressWarnings({"all"})
public final class ImmutableVoidResponse extends VoidResponse {

  private ImmutableVoidResponse() {}

  /**
   * Only the same instance is equal; there is a single shared instance.
   * @return {@code true} if {@code another} is this instance
   */
  @Override
  public boolean equals(Object another) {
    // Identity equality is enough because the private constructor is only called once, for
    // INSTANCE.
    return this == another;
  }

  /**
   * Returns a constant hash code value.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Constant, which keeps it consistent with identity equality on a single instance.
    return -1392803569;
  }

  /**
   * Prints the immutable value {@code VoidResponse}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "VoidResponse{}";
  }

  private static final ImmutableVoidResponse INSTANCE = new ImmutableVoidResponse();

  /**
   * Returns an immutable singleton instance of VoidResponse.
   * @return An immutable instance of VoidResponse
   */
  public static ImmutableVoidResponse of() {
    return INSTANCE;
  }
}
