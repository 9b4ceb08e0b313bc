// Stand-in for the sign-in SDK's token listener type. The stand-in sends no token events.
package com.zaldetra.atrium.sso.sdk;

public interface SSOTokenListener {
}
