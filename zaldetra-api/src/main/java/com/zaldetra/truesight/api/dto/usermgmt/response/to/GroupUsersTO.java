/*
 * A transfer object for one user: every field has a setter, but only userId and fullName have
 * getters, so the other values are read back only through toString.
 */
package com.zaldetra.truesight.api.dto.usermgmt.response.to;

/**
 * A user as SSO describes it, with the groups it belongs to as one comma-separated memberOf.
 */
public class GroupUsersTO {

	private String userId;
	private String firstName;
	private String lastName;
	private String fullName;
	private String email;
	private String address;
	private String phoneNumber;
	private String memberOf;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setMemberOf(String memberOf) {
		this.memberOf = memberOf;
	}

	@Override
	public String toString() {
		// Joins all eight fields in declaration order; a field never set prints as null, so a user
		// with only userId u1 set gives "GroupUsersTO [userId=u1, firstName=null, ...,
		// memberOf=null]".
		return "GroupUsersTO [userId=" + userId + ", firstName=" + firstName + ", lastName=" + lastName
				+ ", fullName=" + fullName + ", email=" + email + ", address=" + address + ", phoneNumber="
				+ phoneNumber + ", memberOf=" + memberOf + "]";
	}
}
