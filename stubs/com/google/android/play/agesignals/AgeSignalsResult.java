/*
 * build() copies the builder's five fields into the result's final fields; any field not set stays
 * null, and each getter returns its stored value as is.
 */
package com.google.android.play.agesignals;

import java.util.Date;

/** Stand-in for Play Age Signals (not served here): the answer of a check. */
public final class AgeSignalsResult {
  private final Integer userStatus;
  private final Integer ageLower;
  private final Integer ageUpper;
  private final String installId;
  private final Date mostRecentApprovalDate;

  private AgeSignalsResult(Builder b) {
    userStatus = b.userStatus;
    ageLower = b.ageLower;
    ageUpper = b.ageUpper;
    installId = b.installId;
    mostRecentApprovalDate = b.mostRecentApprovalDate;
  }

  public static Builder builder() {
    return new Builder();
  }

  public Integer userStatus() {
    return userStatus;
  }

  public Integer ageLower() {
    return ageLower;
  }

  public Integer ageUpper() {
    return ageUpper;
  }

  public String installId() {
    return installId;
  }

  public Date mostRecentApprovalDate() {
    return mostRecentApprovalDate;
  }

  public static final class Builder {
    private Integer userStatus;
    private Integer ageLower;
    private Integer ageUpper;
    private String installId;
    private Date mostRecentApprovalDate;

    public Builder setUserStatus(Integer userStatus) {
      this.userStatus = userStatus;
      return this;
    }

    public Builder setAgeLower(Integer ageLower) {
      this.ageLower = ageLower;
      return this;
    }

    public Builder setAgeUpper(Integer ageUpper) {
      this.ageUpper = ageUpper;
      return this;
    }

    public Builder setInstallId(String installId) {
      this.installId = installId;
      return this;
    }

    public Builder setMostRecentApprovalDate(Date mostRecentApprovalDate) {
      this.mostRecentApprovalDate = mostRecentApprovalDate;
      return this;
    }

    public AgeSignalsResult build() {
      return new AgeSignalsResult(this);
    }
  }
}
