/*
 * Defines how to obtain CertificateInfo, either from a component instance or from a component type
 * name.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.component.IComponentType;

public interface ICertificateInfoProvider {
	public CertificateInfo getCertificateInfo(IComponentType content);
		
	public CertificateInfo getCertificateInfo(String componentType);
}
