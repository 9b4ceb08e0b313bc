/*
 * A read-only pairing of a source end and a target end; LinkCollection stores these.
 */
package com.zaldetra.truesight.api.dto.link;

public interface Link<A, B> {
	
	public A getSourceObject();
	
	public B getTargetObject();
	
}
