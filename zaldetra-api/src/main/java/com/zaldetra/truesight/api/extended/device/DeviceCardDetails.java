/*
 * Carries one Device together with four integer counts: IS, PA, disconnected IS and disconnected
 * PA. All counts start at zero. The setters store any int without checks, so keeping the counts
 * consistent with each other is up to the caller.
 */
package com.zaldetra.truesight.api.extended.device;

import com.zaldetra.truesight.api.dto.Device;

public class DeviceCardDetails {

  private Device device;
  private int ISCount=0;
  private int PACount=0;
  private int disconnectedISCount=0;
  private int disconnectedPACount=0;

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public int getISCount() {
    return ISCount;
  }

  public void setISCount(int iSCount) {
    ISCount = iSCount;
  }

  public int getPACount() {
    return PACount;
  }

  public void setPACount(int pACount) {
    PACount = pACount;
  }

  public int getDisconnectedISCount() {
    return disconnectedISCount;
  }

  public void setDisconnectedISCount(int disconnectedISCount) {
    this.disconnectedISCount = disconnectedISCount;
  }

  public int getDisconnectedPACount() {
    return disconnectedPACount;
  }

  public void setDisconnectedPACount(int disconnectedPACount) {
    this.disconnectedPACount = disconnectedPACount;
  }



}
