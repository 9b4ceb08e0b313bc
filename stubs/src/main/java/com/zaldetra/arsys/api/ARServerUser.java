// Stand-in for the outside AR server Java API, which no package registry serves: only the type
// name, which RemedyReader uses as a server connection context. It does nothing.
package com.zaldetra.arsys.api;

public class ARServerUser {
}
