/*
 * Looks up groups and users in an SSO server's identity store, one tenant realm at a time. init
 * must run first: it builds server parameters from properties, obtains the server with its
 * certificates and stores it in _ssoServer, which every search method dereferences. Each search
 * method gets an Identity from the caller's token and a realm from the tenant name. It then runs
 * identity.search with an object type, a name pattern and the attribute names to fetch, and folds
 * the returned attribute lists into a HashSet. getSSOGroupUsers chains two searches: a group
 * lookup, then one user lookup per member uid.
 */
package com.zaldetra.truesight.api.sso;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Authentication;
import com.zaldetra.atrium.sso.sdk.Identity;
import com.zaldetra.atrium.sso.sdk.Realms;
import com.zaldetra.atrium.sso.sdk.SSOServer;
import com.zaldetra.truesight.api.auth.sso.SsoServerParametersKeys;
import com.zaldetra.truesight.api.auth.sso.SsoServerUtility;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.GroupUsersTO;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class SSOSearchHelps {

	private static final String CLASS_NAME = SSOSearchHelps.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	String _searchUser = null;
	String _searchUserPasswd = null;
	String _searchUserTenant = null;
	SSOServer _ssoServer = null;
	Authentication _ssoAuth = null;


	/**
	 * Stores both the server and its Authentication. If getAuthentication fails, _ssoServer is
	 * already set while _ssoAuth stays null, and the exception is printed and rethrown.
	 */
	public void init() throws AtriumSSOException {

		EnumMap<SsoServerParametersKeys, String> ssoServerArguments = SsoServerUtility
				.fetchAndConstructSsoServerParametersFromProperties();

		_ssoServer = SsoServerUtility
				.fetchSsoServerWithAllServerCertificates(ssoServerArguments);

		try {
			_ssoAuth = _ssoServer.getAuthentication();

		} catch (AtriumSSOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Maps a tenant name to a realm path. Null or empty gives the root "/"; otherwise the name is
	 * trimmed and given a leading slash, so " acme " becomes "/acme" and "/acme" stays as is. A
	 * blank name such as "   " passes the length check, trims to "" and so becomes "/".
	 */
	private static String getRealmNameFromTenantName(String tenantName) {

		if (tenantName == null || tenantName.length() <= 0) {

			return "/";

		} else {

			String realmName = tenantName.trim();
			if (!realmName.startsWith("/")) {

				realmName = "/" + realmName;
			}

			return realmName;
		}
	}

	/**
	 * Returns the distinct memberof values across every GROUP record matched by the pattern "*" in
	 * the tenant realm; count only numbers records for the console output. A null iterator from
	 * search yields an empty set. Search failures are printed and rethrown, while failures from
	 * getIdentity or getRealm happen before the try and propagate directly.
	 */
	public Set<String> getAllSSOGroups(String tokenId, String tenantName)
			throws AtriumSSOException {

		Identity identity = _ssoServer.getIdentity(tokenId);
		Realms.Realm tenantRealm = _ssoServer.getRealms().getRealm(
				getRealmNameFromTenantName(tenantName));

		Set<String> groups = new HashSet<String>();
		try {

			int count = 0;
			List<String> attrs2Fetch = new ArrayList<String>(1);
			attrs2Fetch.add("memberof");
			Iterator<List<Identity.Attribute>> searchResults = identity.search(
					tenantRealm, Identity.Type.GROUP, "*", attrs2Fetch);
			if (searchResults != null) {
				while (searchResults.hasNext()) {

					count++;
					List<Identity.Attribute> attrList = searchResults
							.next();
					for (Identity.Attribute attr : attrList) {
						if (attr.getName().equals("memberof")) {
							groups.add(attr.getValue());
							System.out.println("getAllSSOGroups()"
									+ attr.getValue() + " succeeded with ["
									+ count + "] record ");
						}
					}

				}
			}

			return groups;

		} catch (AtriumSSOException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Runs the same memberof collection as getAllSSOGroups, but over USER records matched by
	 * userId. Values from every matched record are merged into one set, and a null iterator gives
	 * an empty set.
	 */
	public Set<String> getSSOUserGroups(String tokenId, String tenantName,
			String userId) throws AtriumSSOException {

		Identity identity = _ssoServer.getIdentity(tokenId);

		Realms.Realm tenantRealm = _ssoServer.getRealms().getRealm(
				getRealmNameFromTenantName(tenantName));

		Set<String> groups = new HashSet<String>();
		try {

			int count = 0;
			List<String> attrs2Fetch = new ArrayList<String>(1);
			attrs2Fetch.add("memberof");
			Iterator<List<Identity.Attribute>> searchResults = identity.search(
					tenantRealm, Identity.Type.USER, userId, attrs2Fetch);
			if (searchResults != null) {
				while (searchResults.hasNext()) {

					count++;
					List<Identity.Attribute> attrList = searchResults
							.next();
					for (Identity.Attribute attr : attrList) {
						if (attr.getName().equals("memberof")) {
							groups.add(attr.getValue());
							System.out.println("getSSOUserGroups() add group:"
									+ attr.getValue());
						}
					}

				}
			}
			System.out.println("getSSOUserGroups() for " + userId
					+ " succeeded with [" + count + "] record " + groups);

			return groups;

		} catch (AtriumSSOException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Builds one GroupUsersTO per USER record in the realm, requesting uid and inetuserstatus; the
	 * other listed attribute names are copied as well whenever a record carries them. A record
	 * whose inetuserstatus is present and not "Active", compared case-insensitively, is dropped. A
	 * record with no inetuserstatus counts as active.
	 */
	public Set<GroupUsersTO> getAllSSOUsers(String tokenId, String tenantName)
			throws AtriumSSOException {

		Identity identity = _ssoServer.getIdentity(tokenId);

		Realms.Realm tenantRealm = _ssoServer.getRealms().getRealm(
				getRealmNameFromTenantName(tenantName));
		Set<GroupUsersTO> allUsers = new HashSet<GroupUsersTO>();
		try {

			List<String> attrs2Fetch = new ArrayList<String>(1);
			attrs2Fetch.add("uid");
			attrs2Fetch.add("inetuserstatus");
			Iterator<List<Identity.Attribute>> searchResults = identity.search(
					tenantRealm, Identity.Type.USER, "*", attrs2Fetch);
			if (searchResults != null) {
				while (searchResults.hasNext()) {
					GroupUsersTO userTo = new GroupUsersTO();
					boolean active = true;
					List<Identity.Attribute> attrList = searchResults
							.next();
					for (Identity.Attribute attr : attrList) {

						// check on Status
						if (attr.getName().equals("inetuserstatus")
								&& !"Active".equalsIgnoreCase(attr.getValue())) {
							active = false;
							// Leaving the attribute loop early is harmless because the whole
							// record is discarded below.
							break;
						}
						if (attr.getName().equals("uid")) {
							userTo.setUserId(attr.getValue());
						}
						if (attr.getName().equals("givenname")) {
							userTo.setFirstName(attr.getValue());
						}
						if (attr.getName().equals("sn")) {
							userTo.setLastName(attr.getValue());
						}
						if (attr.getName().equals("cn")) {
							userTo.setFullName(attr.getValue());
						}
						if (attr.getName().equals("mail")) {
							userTo.setEmail(attr.getValue());
						}
						if (attr.getName().equals("postaladdress")) {
							userTo.setAddress(attr.getValue());
						}

						if (attr.getName().equals("telephonenumber")) {
							userTo.setPhoneNumber(attr.getValue());
						}
						if (attr.getName().equals("memberof")) {
							userTo.setMemberOf(attr.getValue());
						}
					}
					if (active) {
						allUsers.add(userTo);
					}

				}
			}
			System.out.println("Got All Users " + allUsers);
			return allUsers;

		} catch (AtriumSSOException e) {

			throw e;
		}

	}

	/**
	 * Finds the group named groupName, then runs a second USER search for every uid attribute on
	 * the group records. It builds a GroupUsersTO from only the first result of each user search
	 * and skips users whose status is not Active. The same attrs2Fetch list drives both searches.
	 * Example: a group record with uid values u1 and u2 triggers two user searches; if u2 has
	 * inetuserstatus "Inactive", the set holds only u1.
	 */
	public Set<GroupUsersTO> getSSOGroupUsers(String tokenId,
			String tenantName, String groupName) throws AtriumSSOException {

		Identity identity = _ssoServer.getIdentity(tokenId);

		Realms.Realm tenantRealm = _ssoServer.getRealms().getRealm(
				getRealmNameFromTenantName(tenantName));

		Set<GroupUsersTO> allUsers = new HashSet<GroupUsersTO>();
		try {

			List<String> attrs2Fetch = new ArrayList<String>(1);
			attrs2Fetch.add("uid");
			attrs2Fetch.add("inetuserstatus");
			Iterator<List<Identity.Attribute>> searchResults = identity.search(
					tenantRealm, Identity.Type.GROUP, groupName, attrs2Fetch);
			if (searchResults != null) {
				while (searchResults.hasNext()) {

					List<Identity.Attribute> attrList = searchResults
							.next();
					for (Identity.Attribute attr : attrList) {
						if (attr.getName().equals("uid")) {
							String name = attr.getValue();
							Iterator<List<Identity.Attribute>> userAttributes = identity
									.search(tenantRealm, Identity.Type.USER, name,
											attrs2Fetch);
							// A member whose user search returns null or no records is left out
							// without any message.
							if (null != userAttributes
									&& userAttributes.hasNext()) {

								List<Identity.Attribute> userAttrList = userAttributes
										.next();
								GroupUsersTO userTo = new GroupUsersTO();
								boolean active = true;
								for (Identity.Attribute usrAttr : userAttrList) {

									// check on Status
									if (usrAttr.getName().equals(
											"inetuserstatus")
											&& !"Active"
													.equalsIgnoreCase(usrAttr
															.getValue())) {
										active = false;
										break;
									}
									if (usrAttr.getName().equals("uid")) {
										userTo.setUserId(usrAttr.getValue());
									}
									if (usrAttr.getName().equals("givenname")) {
										userTo.setFirstName(usrAttr.getValue());
									}
									if (usrAttr.getName().equals("sn")) {
										userTo.setLastName(usrAttr.getValue());
									}
									if (usrAttr.getName().equals("cn")) {
										userTo.setFullName(usrAttr.getValue());
									}
									if (usrAttr.getName().equals("mail")) {
										userTo.setEmail(usrAttr.getValue());
									}
									if (usrAttr.getName().equals("postaladdress")) {
										userTo.setAddress(usrAttr.getValue());
									}

									if (usrAttr.getName().equals(
											"telephonenumber")) {
										userTo.setPhoneNumber(usrAttr
												.getValue());
									}
									if (usrAttr.getName().equals("memberof")) {
										userTo.setMemberOf(usrAttr.getValue());
									}
								}
								if (active) {
									allUsers.add(userTo);
								}
							}
						}

					}

				}
			}
			System.out.println("Specific Group Users  " + allUsers);

			return allUsers;

		} catch (AtriumSSOException e) {

			throw e;
		}

	}

}
