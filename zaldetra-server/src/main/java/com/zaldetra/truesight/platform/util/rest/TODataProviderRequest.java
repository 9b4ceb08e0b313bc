/*
 * Mutable holder for a data provider's address and identity: DNS name, IP address, server id, plus
 * a cell name and port. It has only accessors with no checks, so unset numbers read 0 and unset
 * strings read null.
 */
package com.zaldetra.truesight.platform.util.rest;

public class TODataProviderRequest {

	private String dnsname;
	private String ipaddress;
	private int serverid;
	private String tsimcellname;
	public String getTsimcellname() {
		return tsimcellname;
	}

	public void setTsimcellname(String tsimcellname) {
		this.tsimcellname = tsimcellname;
	}

	public int getIsimcellport() {
		return isimcellport;
	}

	public void setIsimcellport(int isimcellport) {
		this.isimcellport = isimcellport;
	}
	/**
	 * This field is declared after its accessors. Being an int, an unset port reads as 0 rather
	 * than null.
	 */
	private int isimcellport;
	
	public String getDnsname() {
		return dnsname;
	}
	public void setDnsname(String dnsname) {
		this.dnsname = dnsname;
	}
	public String getIpaddress() {
		return ipaddress;
	}
	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}
	public int getServerid() {
		return serverid;
	}
	public void setServerid(int serverid) {
		this.serverid = serverid;
	}
}
