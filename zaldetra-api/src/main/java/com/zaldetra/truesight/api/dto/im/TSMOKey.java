/*
 * Identifies an object on a given server by pairing an integer server id with an MOKey. Its text
 * form is the server id, a plus sign, then the MOKey's own text. parseKey and valueOf read that
 * form back, and compareTo orders keys by the same text. equals and hashCode both use only
 * serverID and moKey, so two keys built from the same pair are interchangeable as map keys.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.StringTokenizer;

public class TSMOKey implements Key, Serializable, Comparable
{
  private static final long serialVersionUID = 1L;
  /**
   * NULL pairs server -1 with MOKey.NULL. isNull tests against it by equality, and both parse
   * methods return it on failure.
   */
  public static final TSMOKey NULL = new TSMOKey(-1, MOKey.NULL);
  public static final TSMOKey ROOT = new TSMOKey(0, MOKey.ROOT);
  private int serverID;
  private MOKey moKey;

  /**
   * The default key has server 0, so it is not equal to NULL, whose server id is -1.
   */
  public TSMOKey()
  {
    this.serverID = 0;
    this.moKey = MOKey.NULL;
  }

  public int getServerID() {
    return this.serverID;
  }

  public void setServerID(int serverID) {
    this.serverID = serverID;
  }

  public MOKey getMoKey() {
    return this.moKey;
  }

  public void setMoKey(MOKey moKey) {
    this.moKey = moKey;
  }

  public TSMOKey(int serverID, MOKey moKey)
  {
    this.serverID = serverID;
    this.moKey = moKey;
  }

  /**
   * Compares text forms character by character, not numerically. For example, server 10 sorts
   * before server 9 because '1' precedes '9'. A null argument throws NullPointerException.
   */
  public int compareTo(Object o)
  {
    return toString().compareTo(o.toString());
  }

  public boolean isNull()
  {
    return equals(NULL);
  }

  public String toString()
  {
    return this.serverID + "+" + this.moKey;
  }

  public static TSMOKey valueOf(String string)
  {
    try
    {
      return parseKey(string);
    } catch (Exception e) {
    }
    return NULL;
  }

  /**
   * Splits on '+' and uses the first two tokens, so "12+abc" gives server 12 and
   * MOKey.parseKey("abc"). Any Exception, such as a non-numeric server id or a missing token, is
   * caught inside and NULL is returned. Tokens after the second are ignored.
   */
  public static TSMOKey parseKey(String string)
    throws Exception
  {
    try
    {
      StringTokenizer st = new StringTokenizer(string, "+");
      int serverId = Integer.parseInt(st.nextToken());
      String mokeyStr = st.nextToken();

      MOKey moKey = MOKey.NULL;

      moKey = (MOKey)MOKey.parseKey(mokeyStr);

      return new TSMOKey(serverId, moKey);
    }
    catch (Exception e) {
    }
    return NULL;
  }

  /**
   * Mixes moKey's hash, or 0 when it is null, with serverID using the multiplier 31. It covers
   * exactly the fields equals compares.
   */
  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    result = 31 * result + (this.moKey == null ? 0 : this.moKey.hashCode());
    result = 31 * result + this.serverID;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    TSMOKey other = (TSMOKey)obj;
    if (this.moKey == null) {
       if (other.moKey != null) {
        return false; } 
    }
    else if (!this.moKey.equals(other.moKey)) {
      return false;
    }

    if (this.serverID != other.serverID) {
      return false;
    }
    return true;
  }
}
