package com.zaldetra.truesight.platform.util.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root for a config element holding one default-certificate child and a list of
 * tenant-certificate children, each bound to a TenantCertificateItem. JAXB creates the object
 * through the no-argument constructor and fills it through the annotated setters. The two-argument
 * constructor builds the same structure directly in code.
 */
@XmlRootElement(name = "config")
public class TenantCertificatesConfig {

	private DefaultCertificateItem defaultCertificateItem;
	/**
	 * Stays null after the no-argument constructor until a list is set.
	 */
	private List<TenantCertificateItem> tenants;

	/**
	 * Stores both arguments as given, with no copy and no null check.
	 */
	public TenantCertificatesConfig(DefaultCertificateItem defaultCertificateItem, List<TenantCertificateItem> tenants) {
		this.defaultCertificateItem = defaultCertificateItem;
		this.tenants = tenants;
	}
	public TenantCertificatesConfig(){

	}

	public DefaultCertificateItem getDefaultCertificateItem() {
		return defaultCertificateItem;
	}

	@XmlElement(name = "default-certificate")
	public void setDefaultCertificateItem(
			DefaultCertificateItem defaultCertificateItem) {
		this.defaultCertificateItem = defaultCertificateItem;
	}

	public List<TenantCertificateItem> getTenants() {
		return tenants;
	}

	/**
	 * Repeated tenant-certificate elements are bound to this one list, one TenantCertificateItem
	 * per element.
	 */
	@XmlElement(name = "tenant-certificate")
	public void setTenants(List<TenantCertificateItem> tenants) {
		this.tenants = tenants;
	}
}
