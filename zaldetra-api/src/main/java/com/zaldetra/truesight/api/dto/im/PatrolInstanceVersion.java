/*
 * Holds the product, release and knowledge-module version details of one instance, together with a
 * TSKMVersionKey built from its server id and unique id. The full constructor builds that key, and
 * setServerId and setUniqueId rebuild it once both parts are known. With the no-arg constructor
 * the key stays null until both have been set, in either order. Equality and hashing use only the
 * knowledge-module version, MO type id, product code, product version and server id.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;

public class PatrolInstanceVersion implements Serializable {

  private static final long serialVersionUID = 1L;
  private String productCode;
  private String productVersion;
  private String release;
  private String revision;
  /**
   * -1 marks an MO type id that has not been set.
   */
  private int moTypeId = -1;
  private String kmVersion;
  private String uniqueId;
  /**
   * -1 marks an unset server id, and setUniqueId tests for it before it builds the key. A real
   * server id of -1 therefore never triggers a rebuild there.
   */
  private int serverId = -1;
  private String menuCommands;
  private TSKMVersionKey tsKMVersionKey;

  public PatrolInstanceVersion() {
  }


  public PatrolInstanceVersion(String productCode, String productVersion,
      String release, String revision, int moTypeId, String kmVersion,
      String uniqueId, int serverId, String menuCommands) {
    this.productCode = productCode;
    this.productVersion = productVersion;
    this.release = release;
    this.revision = revision;
    this.moTypeId = moTypeId;
    this.kmVersion = kmVersion;
    this.uniqueId = uniqueId;
    this.serverId = serverId;
    this.menuCommands = menuCommands;
    // The key is built here even when uniqueId is null, unlike in the setters, which check first.
    this.tsKMVersionKey = new TSKMVersionKey(serverId,uniqueId);
  }

  /**
   * @return the tsKMVersionKey
   */
  public TSKMVersionKey getTsKMVersionKey() {
    return tsKMVersionKey;
  }


  /**
   * @param tsKMVersionKey the tsKMVersionKey to set
   */
  public void setTsKMVersionKey(TSKMVersionKey tsKMVersionKey) {
    // This replaces the key directly, and nothing checks that it matches serverId and uniqueId. A
    // later setServerId or setUniqueId may overwrite it.
    this.tsKMVersionKey = tsKMVersionKey;
  }


  public String getKmVersion() {
    return kmVersion;
  }


  public void setKmVersion(String kmVersion) {
    this.kmVersion = kmVersion;
  }


  public String getMenuCommands() {
    return menuCommands;
  }


  public void setMenuCommands(String menuCommands) {
    this.menuCommands = menuCommands;
  }


  public int getServerId() {
    return serverId;
  }


  public void setServerId(int serverId) {
    this.serverId = serverId;
    // The key is rebuilt only once uniqueId is known. For example, setUniqueId("a") followed by
    // setServerId(5) builds the key from 5 and "a".
    if (uniqueId != null)
      this.tsKMVersionKey = new TSKMVersionKey(serverId,uniqueId);
  }


  public String getProductCode() {
    return productCode;
  }


  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }


  public String getProductVersion() {
    return productVersion;
  }


  public void setProductVersion(String productVersion) {
    this.productVersion = productVersion;
  }


  public String getRelease() {
    return release;
  }


  public void setRelease(String release) {
    this.release = release;
  }


  public String getRevision() {
    return revision;
  }


  public void setRevision(String revision) {
    this.revision = revision;
  }


  public int getMoTypeId() {
    return moTypeId;
  }


  public void setMoTypeId(int moTypeId) {
    this.moTypeId = moTypeId;
  }


  public String getUniqueId() {
    return uniqueId;
  }


  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
    // The key is rebuilt only when a server id has been set. For example, setServerId(5) followed
    // by setUniqueId("a") builds the key from 5 and "a". A null uniqueId passed here still goes
    // into the key.
    if (serverId != -1)
      this.tsKMVersionKey = new TSKMVersionKey(serverId,uniqueId);
  }


  @Override
  public int hashCode() {
    // This mixes the same five fields that equals compares, using a 31-based polynomial, so equal
    // instances hash alike. Null strings add 0.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((kmVersion == null) ? 0 : kmVersion.hashCode());
    result = prime * result + moTypeId;
    result =
        prime * result + ((productCode == null) ? 0 : productCode.hashCode());
    result =
        prime * result
            + ((productVersion == null) ? 0 : productVersion.hashCode());
    result = prime * result + serverId;
    return result;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // This needs an exact class match, so a subclass instance never equals a
    // PatrolInstanceVersion.
    if (getClass() != obj.getClass())
      return false;
    // Release, revision, uniqueId, menuCommands and the key play no part in equality.
    PatrolInstanceVersion other = (PatrolInstanceVersion) obj;
    if (kmVersion == null) {
      if (other.kmVersion != null)
        return false;
    } else if (!kmVersion.equals(other.kmVersion))
      return false;
    if (moTypeId != other.moTypeId)
      return false;
    if (productCode == null) {
      if (other.productCode != null)
        return false;
    } else if (!productCode.equals(other.productCode))
      return false;
    if (productVersion == null) {
      if (other.productVersion != null)
        return false;
    } else if (!productVersion.equals(other.productVersion))
      return false;
    if (serverId != other.serverId)
      return false;
    return true;
  }


  @Override
  public String toString() {
    return "PatrolInstanceVersion [productCode=" + productCode
        + ", productVersion=" + productVersion + ", release=" + release
        + ", revision=" + revision + ", moTypeId=" + moTypeId + ", kmVersion="
        + kmVersion + ", uniqueId=" + uniqueId + ", serverId=" + serverId
        + ", menuCommands=" + menuCommands + ", tsKMVersionKey="
        + tsKMVersionKey + "]";
  }


}
