/*
 * Wraps the single sign-on server's REST endpoints in static helpers for token validation,
 * password login, tenant listing, administrator-token acquisition, user and group searches, and
 * password change. Each search method turns a tenant name into a realm path with
 * getRealmNameFromTenantName, encodes its parameters with convert2uri, calls SSORestClient, checks
 * the response's exception flag, and maps the JSON into name sets or GroupUsersTO objects through
 * Jackson model classes. The logger is the only shared state. getSAT authenticates afresh on every
 * call, and changeUserPassword logs that token off when it is done. Group-member lookups fall back
 * to getSSOGroupUsersForExternalLdap when the regular search yields no uid attributes, and they
 * may call getSSOUserWithId once per member.
 */
package com.zaldetra.truesight.api.auth.sso.rest;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Identity;
import com.zaldetra.atrium.sso.sdk.SSOToken;
import com.zaldetra.truesight.api.auth.sso.SsoAclFacade;
import com.zaldetra.truesight.api.auth.sso.rest.model.SSOAtributes;
import com.zaldetra.truesight.api.auth.sso.rest.model.SSOGroupsInfo;
import com.zaldetra.truesight.api.auth.sso.rest.model.SSOGroupsInfoExternalLdap;
import com.zaldetra.truesight.api.auth.sso.rest.model.SSOTenantsInfo;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.GroupUsersTO;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.util.CredentialsManagerUtil;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no instance state. Every call builds its own parameter map,
 * ObjectMapper and result collection, so calls share nothing but the logger.
 */
public class SSOACLRestFacade {

    /**
     * Every method logs through this single logger. Debug messages are wrapped in isDebugEnabled
     * checks so that the string concatenation, which can include whole JSON responses, is skipped
     * when debug is off.
     */
    private static final Log mLogger = LogManager.getInstance().getLogger("UserAccount");

    /**
     * Returns null when the server gives no JSON at all. Otherwise it returns a token whose valid
     * flag is true only when a "token" field was read from the response. Tenant and user name are
     * filled in from that field's nested JSON when present. A Jackson IOException while parsing
     * the nested token is not caught here and propagates to the caller.
     */
    public static SSOToken validateToken(String tokenId) throws Exception {
        RestBasedSSOToken token = new RestBasedSSOToken();
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("validating token in ssoaclrestfacade");
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tokenid", tokenId);
        // The token id goes into the query string here and also into params. Only the query string
        // is URL-encoded in this method.
        Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall("/atsso/identity/session?validonly=true&tokenid=" + URLEncoder.encode(tokenId), params);
        if (json.isPresent()) {
            String isException = null;

            // A missing isException key is normal for a successful response. getString throws in
            // that case, so the catch only logs and leaves isException null, which falls through
            // to the parse branch.
            try {
                isException = json.get().getString("isException");
            } catch (JSONException e) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("isException not found ");
                }
            }

            // Boolean.parseBoolean accepts "true" in any letter case. Any other text, including
            // "false" or garbage, is treated as no exception.
            if (isException != null && !isException.isEmpty() && Boolean.parseBoolean(isException)) {
                token.setTokenId(tokenId);
                token.setValid(false);
            } else {
                String tokenValue = null;
              try {
                // The "token" field holds JSON encoded as a string, so it is read as text and
                // parsed a second time into a map by Jackson.
                tokenValue = json.get().getString("token");

                ObjectMapper mapper = new ObjectMapper();
                HashMap<String,Object> tokenJson = mapper.readValue(tokenValue, HashMap.class);

                String userName = null;
                if(tokenJson!=null){
                    Object realmsListObject = tokenJson.get("realms");
                    if(realmsListObject !=null && realmsListObject instanceof List) {
                        List realmsList = (List)realmsListObject;
                        if(realmsList.size() > 0 ){
                            // Only the first realm counts. The tenant is everything after the
                            // first slash, so "/tenantA" gives "tenantA". A value with no slash is
                            // kept whole, because indexOf returns -1 and adding 1 gives 0.
                            String tenantNameObject = realmsList.get(0)+"";
                            String tenantName = tenantNameObject.substring(tenantNameObject.indexOf('/')+1);
                            token.setTenantName(tenantName);
                        }
                    }
                    List<Map<String,String>> attributes = (List<Map<String, String>>)tokenJson.get("attributes");
                    // A null attributes list is swapped for an empty one, so the loop simply runs
                    // zero times. The first entry named "uid" wins and ends the loop.
                    for (Map<String, String> map : attributes != null ? attributes : new ArrayList<Map<String, String>>()) {
                        String attributeName = map.get("name");
                        if(attributeName!=null && attributeName.equals("uid")){
                            userName= map.get("value");
                            token.setUserName(userName);
                            if (mLogger.isDebugEnabled()) {
                                mLogger.debug("Setting userName as "+userName);
                            }
                            break;
                        }
                    }
                    //Special case if attributes didn't have uid
                    if(userName==null){
                        // Fallback when no uid attribute exists. The user name is taken from
                        // everything after the first '=' of the principal, so "id=ops1,ou=x" gives
                        // "ops1,ou=x", because only the first '=' is used and the rest is kept.
                        String uid = (String) tokenJson.get("principal");
                        if(uid!=null){
                            int indexOfEquals = uid.indexOf("=");
                            if(indexOfEquals !=-1){
                                userName= uid.substring(indexOfEquals + 1);
                                if(userName!=null){
                                    token.setUserName(userName);
                                    if (mLogger.isDebugEnabled()) {
                                        mLogger.debug("Setting userName as "+userName);
                                    }
                                }
                            }
                        }
                    }
                }else{
                    mLogger.warn("SSOACLRestFacade-Error while validating the token." );
                }
              } catch (JSONException e) {
                // A JSON lookup failure here, most likely a missing "token" field, marks the token
                // invalid. The check below reaches the same result because tokenValue is still
                // null.
                token.setTokenId(tokenId);
                token.setValid(false);
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("session object not found ");
                }
              }
              // Validity depends only on whether the "token" string was read, not on whether a
              // tenant or user name could be extracted from it.
              if(tokenValue!=null){
                token.setTokenId(tokenId);
                token.setValid(true);
              }else{
                token.setTokenId(tokenId);
                token.setValid(false);
              }
            }

            return token;
        }
        return null;
    }

    /**
     * Posts the user name, password and "realm=" plus the tenant name. The body of a successful
     * response starts with "token.id=". For example, "token.id=AQIC5" yields "AQIC5", and any
     * other reply, including null, yields the empty string. Callers such as getSAT rely on that
     * empty string to signal failure.
     */
    public static String authenticateUserAndFetchTokenId(String userName, String password, String tenantName) throws AtriumSSOException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", userName);
        params.put("password", password);
        params.put("uri", "realm=" + tenantName);
        String result = SSORestClient.getInstance().executePostRequestNonJson("/identity/authenticate", params);

        if (result != null && result.trim().startsWith("token.id=")) {
            result = result.trim().substring("token.id=".length());
        }else{
            result="";
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    public static List<String> getAllTenants(String ssoTokenId) throws Exception {
        List<String> tenantList = new ArrayList<String>();
        List<String> realmList = null;
        try {
            Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall("/atsso/realms?tokenid=" + URLEncoder.encode(ssoTokenId), null);
            if (json.isPresent()) {
                ObjectMapper mapper = new ObjectMapper();
                SSOTenantsInfo realms = mapper.readValue(json.get().toString(), SSOTenantsInfo.class);
                realmList = realms.getNames();
            }
        }  catch (ClientProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("SSOACLRestFacade.getAllTenants().Realm List:::" + realmList);
        }
        if (realmList != null) {
            for (String realmName : realmList) {
                // Only the length is checked, not that the first character is a slash. Whatever
                // character comes first is dropped.
                if (realmName.length() > 1) {
                    String tenantName = realmName.substring(1);
                    tenantList.add(tenantName);
                }
            }
        }
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("SSOACLRestFacade.getAllTenants().Tenant List:::" + tenantList);
        }

        return tenantList;

    }

    /**
     * Resolves administrator credentials and logs in to the root realm "/". The user name is taken
     * from the application properties first, then the JVM system property, then a built-in
     * default. The password is decrypted from the application properties. If decryption fails,
     * only a log entry is written and the JVM system property is used instead. If both are
     * missing, the password passed on is null.
     */
    public static String getSATWithErrorHandling() throws AtriumSSOException{
        AppProperties configurationProperties = AppProperties.getInstance();

        String superAdminUser = null;
        if(configurationProperties.getProperty("bmc.sso.username").isPresent()){
            superAdminUser = configurationProperties.getProperty("bmc.sso.username").get();
        }
        if (superAdminUser == null) {
            superAdminUser = System.getProperty("bmc.sso.username");
        }
        if (superAdminUser == null) {
            superAdminUser = "amAdmin";
        }

        String superAdminPassword = null;

        if(configurationProperties.getProperty("bmc.sso.password").isPresent()){
            String encryptedPassword = configurationProperties.getProperty("bmc.sso.password").get();
            try {
            superAdminPassword = CredentialsManagerUtil.decryptString(encryptedPassword);
            } catch (Exception e) {
            mLogger.error("Exception while decrypting data in SsoAclRestFacade "+e.getMessage(),e);
            }
        }
        if (superAdminPassword == null) {
            superAdminPassword = System.getProperty("bmc.sso.password");
        }

        // The realm argument "/" makes authenticateUserAndFetchTokenId send "realm=/". An empty
        // string comes back when the login reply lacks the "token.id=" prefix.
        String superAdminToken = authenticateUserAndFetchTokenId(superAdminUser, superAdminPassword, "/");

        return superAdminToken;

    }

    /**
     * Returns the administrator token, or the empty string when authentication throws
     * AtriumSSOException. Callers must check for emptiness, as changeUserPassword does, rather
     * than catch an exception.
     */
    public static String getSAT() {
        String token = "";
        try {
            token = getSATWithErrorHandling();
        } catch (AtriumSSOException e) {
            mLogger.error("BMC_TS-UM000015E", "Attrium SSO may be not available." + "Please check if Attrium SSO Application is reachable.", e);
        }
        return token;
    }

    /**
     * Delegates to SsoAclFacade and returns true unconditionally, so the result carries no
     * information about whether the logoff succeeded.
     */
    public static boolean logOffUserFor(String ssoTokenId) {
        SsoAclFacade.logOffUserFor(ssoTokenId);
        return true;
    }

    /******************************************************************************************************************
     * Following methods are used for Users and Groups Fetching Using sso rest api - Starts
     ***************************************************************************************************************** */

    public static Set<String> getAllSSOGroups(String tokenId, String tenantName) throws AtriumSSOException {

        // Collects the group names from a wildcard group search in the tenant's realm. A HashSet
        // drops duplicate names. An empty set means the server returned no JSON or no identities.
        Set<String> groups = new HashSet<String>();

        try {
            String tenantRealm = getRealmNameFromTenantName(tenantName);

            SSOToken ssotoken = new RestBasedSSOToken();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tokenid", tokenId);
            params.put("realm", tenantRealm);
            params.put("userid", "*");
            params.put("objecttype", Identity.Type.GROUP);
            params.put("attribute", "memberof");

            // convert2uri iterates a HashMap, so the order of query parameters is unspecified. The
            // server must therefore accept them in any order.
            String paramURI = convert2uri(params);
            String url = "/atsso/identity/search?" + paramURI;

            Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall(url, params);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Got UserGroups json " + json);
            }


            if (json.isPresent()) {
                String isException = null;

                try {
                    isException = json.get().getString("isException");
                } catch (JSONException e) {}

                // An exception flag set to true becomes an AtriumSSOException. The outer catch
                // then re-wraps it, keeping only its message, so callers see the same error code
                // as the message.
                if (isException != null && !isException.isEmpty() && Boolean.parseBoolean(isException)) {

                    mLogger.error("BMC_TS-UM000015E", "Attrium SSO may be not available or its connectivity with the datasource(LDAP,AR...etc) may have an issue.");

                    throw new AtriumSSOException("BMCSSG1350E");

                } else {
                    ObjectMapper mapper = new ObjectMapper();

                    SSOGroupsInfo groupInfo = mapper.readValue(json.get().toString(), SSOGroupsInfo.class);


                    // Each of the three checks guards a different empty case: a null model, a
                    // missing identities list, or an empty one. Any of them leaves the set empty.
                    if (groupInfo != null && groupInfo.getIdentities() != null && !groupInfo.getIdentities().isEmpty()) {
                        groupInfo.getIdentities().stream().forEach(identity -> {
                             groups.add(identity.getName());
                         });
                    }
                }
            }


        } catch (Exception e) {
            // Every failure, including JSON parsing errors and the exception thrown above, is
            // converted to AtriumSSOException with only the original message. The cause and stack
            // trace are not attached.
            throw new AtriumSSOException(e.getMessage());

        }
        return groups;
    }

    /**
     * Searches all users of the tenant's realm and builds one GroupUsersTO per identity. Whether
     * duplicate users collapse in the returned set depends on GroupUsersTO's equals and hashCode.
     */
    public static Set<GroupUsersTO> getAllSSOUsers(String tokenId, String tenantName) throws AtriumSSOException {

         Set<GroupUsersTO> users = new HashSet<GroupUsersTO>();

        try {
            String tenantRealm = getRealmNameFromTenantName(tenantName);

            SSOToken ssotoken = new RestBasedSSOToken();

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Fetching all SSO users");
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tokenid", tokenId);
            params.put("realm", tenantRealm);
            params.put("userid", "*");
            params.put("objecttype", Identity.Type.USER);

            String paramURI = convert2uri(params);
            String url = "/atsso/identity/search?" + paramURI;
            Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall(url, params);

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Got users json " + json);
            }

            if (json.isPresent()) {

                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("validating users json " + json.get());
                }

                String isException = null;

                try {
                    isException = json.get().getString("isException");
                } catch (JSONException e) {}

                if (isException != null && !isException.isEmpty() && Boolean.parseBoolean(isException)) {

                    mLogger.error("BMC_TS-UM000015E", "Attrium SSO may be not available or its connectivity with the datasource(LDAP,AR...etc) may have an issue.");

                    throw new AtriumSSOException("BMCSSG1350E");

                } else {
                    ObjectMapper mapper = new ObjectMapper();

                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Converting Users json into object");
                    }
                    SSOGroupsInfo groupsInfo = mapper.readValue(json.get().toString(), SSOGroupsInfo.class);

                    // The response is checked twice for errors: once through the raw isException
                    // string above and again through the model's isException flag. When the model
                    // reports an exception, an empty set is returned rather than an error.
                    if (!groupsInfo.isException()) {
                        groupsInfo.getIdentities().stream().forEach(identity -> {
                            GroupUsersTO userTo = new GroupUsersTO();
                            // Starts from the identity's uid field. The uid or cn attribute
                            // handling below can replace this value when the identity has
                            // attributes.
                            userTo.setUserId(identity.getUid());
                            if (identity != null && !identity.getAttributes().isEmpty()) {
                                // Each attribute may arrive as a single string or as a list of
                                // strings. Lists are joined with commas and no spaces, so ["a@x",
                                // "b@x"] becomes "a@x,b@x". Values of any other type are ignored,
                                // and the field is left unset.
                                if (identity.getAttributes().get("postaladdress") != null) {
                                    if (identity.getAttributes().get("postaladdress") instanceof String) {
                                        userTo.setAddress(identity.getAttributes().get("postaladdress").toString());
                                    } else if (identity.getAttributes().get("postaladdress") instanceof List) {
                                        List<String> addresses = (List<String>) identity.getAttributes().get("postaladdress");
                                        StringBuffer addressBuff = new StringBuffer("");
                                        int i = 0;
                                        for (String address : addresses) {
                                            addressBuff.append(address);
                                            if (i != addresses.size() - 1) {
                                                addressBuff.append(",");
                                            }
                                            i++;
                                        }
                                        userTo.setAddress(addressBuff.toString());
                                    }
                                }

                                if (identity.getAttributes().get("mail") != null) {
                                    if (identity.getAttributes().get("mail") instanceof String) {
                                        userTo.setEmail(identity.getAttributes().get("mail").toString());
                                    } else if (identity.getAttributes().get("mail") instanceof List) {
                                        List<String> emails = (List<String>) identity.getAttributes().get("mail");
                                        StringBuffer emailBuff = new StringBuffer("");
                                        int i = 0;
                                        for (String email : emails) {
                                            emailBuff.append(email);
                                            if (i != emails.size() - 1) {
                                                emailBuff.append(",");
                                            }
                                            i++;
                                        }
                                        userTo.setEmail(emailBuff.toString());
                                    }
                                }

                                if (identity.getAttributes().get("givenname") != null) {
                                    if (identity.getAttributes().get("givenname") instanceof String) {
                                        userTo.setFirstName(identity.getAttributes().get("givenname").toString());
                                    } else if (identity.getAttributes().get("givenname") instanceof List) {
                                        List<String> firstNames = (List<String>) identity.getAttributes().get("givenname");
                                        StringBuffer fnBuff = new StringBuffer("");
                                        int i = 0;
                                        for (String firstName : firstNames) {
                                            fnBuff.append(firstName);
                                            if (i != firstNames.size() - 1) {
                                                fnBuff.append(",");
                                            }
                                            i++;
                                        }
                                        userTo.setFirstName(fnBuff.toString());
                                    }
                                }

                                if (identity.getAttributes().get("sn") != null) {
                                    if (identity.getAttributes().get("sn") instanceof String) {
                                        userTo.setLastName(identity.getAttributes().get("sn").toString());
                                    } else if (identity.getAttributes().get("sn") instanceof List) {
                                        List<String> lastNames = (List<String>) identity.getAttributes().get("sn");
                                        StringBuffer lnBuff = new StringBuffer("");
                                        int i = 0;
                                        for (String lastName : lastNames) {
                                            lnBuff.append(lastName);
                                            if (i != lastNames.size() - 1) {
                                                lnBuff.append(",");
                                            }
                                            i++;
                                        }
                                        userTo.setLastName(lnBuff.toString());
                                    }
                                }

                                if (identity.getAttributes().get("cn") != null) {
                                    if (identity.getAttributes().get("cn") instanceof String) {
                                        userTo.setFullName(identity.getAttributes().get("cn").toString());
                                    } else if (identity.getAttributes().get("cn") instanceof List) {
                                        List<String> fullNames = (List<String>) identity.getAttributes().get("cn");
                                        StringBuffer fullNameBuff = new StringBuffer("");
                                        int i = 0;
                                        for (String fullName : fullNames) {
                                            fullNameBuff.append(fullName);
                                            if (i != fullNames.size() - 1) {
                                                fullNameBuff.append(",");
                                            }
                                            i++;
                                        }
                                        userTo.setFullName(fullNameBuff.toString());
                                    }
                                }

                                if (identity.getAttributes().get("memberof") != null) {
                                    if (identity.getAttributes().get("memberof") instanceof String) {
                                        userTo.setMemberOf(identity.getAttributes().get("memberof").toString());
                                    } else if (identity.getAttributes().get("memberof") instanceof List) {
                                        List<String> memberOfs = (List<String>) identity.getAttributes().get("memberof");
                                        StringBuffer memberOfBuff = new StringBuffer("");
                                        int i = 0;
                                        for (String memberof : memberOfs) {
                                            memberOfBuff.append(memberof);
                                            if (i != memberOfs.size() - 1) {
                                                memberOfBuff.append(",");
                                            }
                                            i++;
                                        }
                                        userTo.setMemberOf(memberOfBuff.toString());
                                    }
                                }

                                // The uid attribute takes priority. When it is absent or empty, cn
                                // is used instead, and if cn is absent too the userId ends up
                                // null. Either way, this overrides the value set from
                                // identity.getUid().
                                String userid = identity.getAttributes().get("uid") != null ? identity.getAttributes().get("uid").toString() : "";

                                if (userid != null && !userid.isEmpty()) {
                                    userTo.setUserId(userid);
                                } else {
                                    userTo.setUserId(identity.getAttributes().get("cn") != null ? identity.getAttributes().get("cn").toString() : null);
                                }

                            }

                            users.add(userTo);
                        });
                        if (mLogger.isDebugEnabled()) {
                            mLogger.debug("Got users from SSO " + users);
                        }

                    }
                }
            }

        } catch (Exception e) {
            throw new AtriumSSOException(e.getMessage());
        }

        return users;
    }

    /**
     * Returns the group DNs the user belongs to, read from every attribute entry named "memberof"
     * in a single-user search. Each value is unescaped with replaceEscapeChars, and a HashSet
     * removes duplicates.
     */
    public static Set<String> getSSOUserGroups(String tokenId, String tenantName, String userId) throws AtriumSSOException {

        Set<String> groups = new HashSet<String>();
        try {
            String tenantRealm = getRealmNameFromTenantName(tenantName);

            SSOToken ssotoken = new RestBasedSSOToken();
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("validating token in ssoaclrestfacade");
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tokenid", tokenId);
            params.put("realm", tenantRealm);
            params.put("userid", userId);
            params.put("version", "9.0.00");
            params.put("objecttype", Identity.Type.USER);
            params.put("attribute", "memberof");

            String paramURI = convert2uri(params);
            String url = "/atsso/identity/search?" + paramURI;

            Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall(url, params);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Got UserGroups json " + json);
            }


            if (json.isPresent()) {

                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("validating groups json " + json.get());
                }


                ObjectMapper mapper = new ObjectMapper();
                // This response is mapped to SSOAtributes, a flat name/value attribute list, not
                // to the identities model used by the wildcard searches. A multi-valued attribute
                // appears as several entries with the same name.
                SSOAtributes groupsInfo = mapper.readValue(json.get().toString(), SSOAtributes.class);
                if (!groupsInfo.isException()) {
                    if (groupsInfo.getAttributes() != null && !groupsInfo.getAttributes().isEmpty()) {
                        for (Map<String, String> attrib : groupsInfo.getAttributes()) {
                            if (attrib.get("name") != null && attrib.get("name").equals("memberof")) {
                                groups.add(replaceEscapeChars(attrib.get("value")));
                            }
                        }
                    }

                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Got Groups from SSO " + groups);
                    }
                }
            }

        } catch (Exception e) {
            throw new AtriumSSOException(e.getMessage());
        }

        return groups;
    }

    /**
     * Removes a backslash in front of DN special characters, for example turning "cn=Ops\, East"
     * into "cn=Ops, East". The doubled backslash is collapsed last, so "a\\b" becomes "a\b". A
     * null input returns null.
     */
    private static String replaceEscapeChars(String userGroup) {
        if (userGroup == null) {
            return null;
        }
        userGroup = userGroup.replace("\\#", "#");
        userGroup = userGroup.replace("\\+", "+");
        userGroup = userGroup.replace("\\=", "=");
        userGroup = userGroup.replace("\\;", ";");
        userGroup = userGroup.replace("\\\"", "\"");
        userGroup = userGroup.replace("\\<", "<");
        userGroup = userGroup.replace("\\>", ">");
        userGroup = userGroup.replace("\\,", ",");
        userGroup = userGroup.replace("\\\\", "\\");

        return userGroup;
    }

    /**
     * Lists a group's members with full details. It reads uid attributes from the group search and
     * then makes one getSSOUserWithId request per uid. When no uid is found, it tries the external
     * LDAP format with details required.
     */
    public static Set<GroupUsersTO> getSSOGroupUsers(String tokenId, String tenantName, String groupName) throws AtriumSSOException {

        Set<GroupUsersTO> users = new HashSet<GroupUsersTO>();
        Set<String> userNames = new HashSet<String>();
        try {
            String tenantRealm = getRealmNameFromTenantName(tenantName);

            SSOToken ssotoken = new RestBasedSSOToken();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tokenid", tokenId);
            params.put("realm", tenantRealm);
            params.put("userid", groupName);
            params.put("version", "9.0.00");
            params.put("objecttype", Identity.Type.GROUP);

            String paramURI = convert2uri(params);
            String url = "/atsso/identity/search?" + paramURI;

            Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall(url, params);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Got UserGroups json " + json);
            }

            if (json.isPresent()) {

                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("validating groups json " + json.get());
                }
                ObjectMapper mapper = new ObjectMapper();
                SSOAtributes groupsInfo = mapper.readValue(json.get().toString(), SSOAtributes.class);
                if (!groupsInfo.isException()) {
                    if (groupsInfo.getAttributes() != null && !groupsInfo.getAttributes().isEmpty()) {
                        for (Map<String, String> attrib : groupsInfo.getAttributes()) {
                            if (attrib.get("name") != null && attrib.get("name").equals("uid")) {
                                userNames.add(attrib.get("value"));
                            }
                        }
                    }
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Got users from SSO " + userNames);
                    }


                    // An empty uid set triggers the fallback. A failure in that fallback is only
                    // logged, and users remains the empty set created above, so callers see no
                    // members rather than an error.
                    if (userNames != null && !userNames.isEmpty()) {
                        for (String userId : userNames) {
                            users.add(getSSOUserWithId(tokenId, tenantName, userId));
                        }
                    } else {
                        try {
                            users = getSSOGroupUsersForExternalLdap(tokenId, tenantName, groupName, true);
                        } catch (Exception e) {
                            mLogger.error("Error in fetching groups from External ldap ", e);
                        }

                    }
                }
            }

        } catch (Exception e) {
            throw new AtriumSSOException(e.getMessage());

        }

        return users;

    }

    /**
     * Same flow as the three-argument overload. When detailsRequired is false, it returns
     * GroupUsersTO objects holding only the userId and skips the extra per-user request. The flag
     * is also passed through to the external LDAP fallback.
     */
    public static Set<GroupUsersTO> getSSOGroupUsers(String tokenId, String tenantName, String groupName, boolean detailsRequired) throws AtriumSSOException {
        Set<GroupUsersTO> users = new HashSet<GroupUsersTO>();
        Set<String> userNames = new HashSet<String>();
        try {
            String tenantRealm = getRealmNameFromTenantName(tenantName);
            SSOToken ssotoken = new RestBasedSSOToken();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tokenid", tokenId);
            params.put("realm", tenantRealm);
            params.put("userid", groupName);
            params.put("version", "9.0.00");
            params.put("objecttype", Identity.Type.GROUP);

            String paramURI = convert2uri(params);
            String url = "/atsso/identity/search?" + paramURI;

            Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall(url, params);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Got UserGroups json " + json);
            }

            if (json.isPresent()) {

                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("validating groups json " + json.get());
                }
                ObjectMapper mapper = new ObjectMapper();
                SSOAtributes groupsInfo = mapper.readValue(json.get().toString(), SSOAtributes.class);
                if (!groupsInfo.isException()) {
                    if (groupsInfo.getAttributes() != null && !groupsInfo.getAttributes().isEmpty()) {
                        for (Map<String, String> attrib : groupsInfo.getAttributes()) {
                            if (attrib.get("name") != null && attrib.get("name").equals("uid")) {
                                userNames.add(attrib.get("value"));
                            }
                        }
                    }
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Got users from SSO " + userNames);
                    }

                    if (userNames != null && !userNames.isEmpty()) {
                        for (String userId : userNames) {
                            if (detailsRequired) {
                                users.add(getSSOUserWithId(tokenId, tenantName, userId));
                            } else {
                                GroupUsersTO user = new GroupUsersTO();
                                user.setUserId(userId);
                                users.add(user);
                            }
                        }
                    } else {
                        try {
                            users = getSSOGroupUsersForExternalLdap(tokenId, tenantName, groupName, detailsRequired);
                        } catch (Exception e) {
                            mLogger.error("Error in fetching groups from External ldap ", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new AtriumSSOException(e.getMessage());
        }
        return users;
    }

    /**
     * In case of SSO users that are from external ldap, the response is not similar to the above. So we have to parse it differently.
     */
    public static Set<GroupUsersTO> getSSOGroupUsersForExternalLdap(String tokenId, String tenantName, String groupName, boolean detailsRequired) throws AtriumSSOException {
        Set<GroupUsersTO> users = new HashSet<GroupUsersTO>();
        Set<String> userNames = new HashSet<String>();
        try {
            String tenantRealm = getRealmNameFromTenantName(tenantName);

            SSOToken ssotoken = new RestBasedSSOToken();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tokenid", tokenId);
            params.put("realm", tenantRealm);
            params.put("userid", groupName);
            params.put("attribute", "member");
            params.put("objecttype", Identity.Type.GROUP);

            String paramURI = convert2uri(params);
            String url = "/atsso/identity/search?" + paramURI;

            Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall(url, params);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Got UserGroups json " + json);
            }


            if (json.isPresent()) {

                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("validating groups json " + json.get());
                }
                ObjectMapper mapper = new ObjectMapper();
                SSOGroupsInfoExternalLdap groupsInfo = mapper.readValue(json.get().toString(), SSOGroupsInfoExternalLdap.class);
                if (!groupsInfo.isException()) {

                    if (groupsInfo.getIdentities() != null && !groupsInfo.getIdentities().isEmpty()) {
                        // Only the first identity returned is examined. Any further identities in
                        // the response are ignored.
                        if (groupsInfo.getIdentities().get(0).getAttributes() != null && !groupsInfo.getIdentities().get(0).getAttributes().isEmpty()) {
                            for (Map.Entry<String, Object> entry : groupsInfo.getIdentities().get(0).getAttributes().entrySet()) {
                                if (entry.getKey() != null && entry.getKey().equals("member")) {
                                    Object value = entry.getValue();
                                    // The "member" attribute may be a single DN string or a
                                    // collection of DNs. Each element's toString is passed to
                                    // getUserId. Values of other types are ignored.
                                    if (value != null && value instanceof String) {
                                        userNames.add(getUserId(value.toString()));
                                    } else if (value != null && value instanceof Collection) {
                                        Iterator itr = ((Collection) value).iterator();
                                        while (itr.hasNext()) {
                                            userNames.add(getUserId(itr.next().toString()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Got users from SSO " + userNames);
                    }

                    if (userNames != null && !userNames.isEmpty()) {
                        for (String userId : userNames) {
                            if (detailsRequired) {
                                users.add(getSSOUserWithId(tokenId, tenantName, userId));
                            } else {
                                // Logged at info level once per member, so a large group writes
                                // one line for each user.
                                mLogger.info("Request came from UI.. So not calling another request on SSO to get details");
                                GroupUsersTO user = new GroupUsersTO();
                                user.setUserId(userId);
                                users.add(user);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            throw new AtriumSSOException(e.getMessage());

        }

        return users;

    }

    /**
     * Returns userId from the DN
     * <p>
     * Input : cn=jdoe,ou=Users,dc=example,dc=com
     * Output : jdoe
     */
    private static String getUserId(String cn) {
        String userId = null;
        String[] cnArray = cn.split(",");
        if (cnArray != null && cnArray.length > 0) {
            String[] cnValues = cnArray[0].split("=");
            if (cnValues != null && cnValues.length > 1) {
                userId = cnValues[1];
            }
        }
        return userId;
    }

    /**
     * Fetches one user by id. It returns null when the server gives no JSON, flags an exception,
     * or returns no attributes. Each name/value entry overwrites the matching field, so for a
     * multi-valued attribute the last entry wins.
     */
    public static GroupUsersTO getSSOUserWithId(String tokenId, String tenantName, String userId) throws AtriumSSOException {

        GroupUsersTO userTo = null;
        try {
            String tenantRealm = getRealmNameFromTenantName(tenantName);

            SSOToken ssotoken = new RestBasedSSOToken();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tokenid", tokenId);
            params.put("realm", tenantRealm);
            params.put("userid", userId);
            params.put("version", "9.0.00");
            params.put("objecttype", Identity.Type.USER);

            String paramURI = convert2uri(params);
            String url = "/atsso/identity/search?" + paramURI;

            Optional<JSONObject> json = SSORestClient.getInstance().webServiceGetCall(url, params);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Got User json " + json);
            }


            if (json.isPresent()) {

                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("validating groups json " + json.get());
                }
                ObjectMapper mapper = new ObjectMapper();
                SSOAtributes groupsInfo = mapper.readValue(json.get().toString(), SSOAtributes.class);
                if (!groupsInfo.isException()) {

                    if (groupsInfo.getAttributes() != null && !groupsInfo.getAttributes().isEmpty()) {
                        // The object is created only when at least one attribute exists, which is
                        // what makes the empty-attributes case return null.
                        userTo = new GroupUsersTO();
                        for (Map<String, String> usrAttr : groupsInfo.getAttributes()) {
                            if (usrAttr.get("name") != null && usrAttr.get("name").equals("uid")) {
                                userTo.setUserId(usrAttr.get("value"));
                            }
                            if (usrAttr.get("name") != null && usrAttr.get("name").equals("givenname")) {
                                userTo.setFirstName(usrAttr.get("value"));
                            }
                            if (usrAttr.get("name") != null && usrAttr.get("name").equals("sn")) {
                                userTo.setLastName(usrAttr.get("value"));
                            }
                            if (usrAttr.get("name") != null && usrAttr.get("name").equals("cn")) {
                                userTo.setFullName(usrAttr.get("value"));
                            }
                            if (usrAttr.get("name") != null && usrAttr.get("name").equals("mail")) {
                                userTo.setEmail(usrAttr.get("value"));
                            }
                            if (usrAttr.get("name") != null && usrAttr.get("name").equals("postaladdress")) {
                                userTo.setAddress(usrAttr.get("value"));
                            }
                            if (usrAttr.get("name") != null && usrAttr.get("name").equals("telephonenumber")) {
                                userTo.setPhoneNumber(usrAttr.get("value"));
                            }
                            if (usrAttr.get("name") != null && usrAttr.get("name").equals("memberof")) {
                                userTo.setMemberOf(usrAttr.get("value"));
                            }
                        }
                    }

                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("Got user from SSO " + userTo);
                    }

                }

            }

        } catch (Exception e) {
            throw new AtriumSSOException(e.getMessage());

        }
        // When no uid attribute came back, the userId falls back to the cn value (the full name).
        // It stays null if cn was missing as well.
        if (userTo != null && userTo.getUserId() == null) {
            userTo.setUserId(userTo.getFullName());
        }

        return userTo;

    }

    /**
     * Uses webServiceGetCallAttrib, which returns a list of attribute sets. Each set becomes a
     * GroupUsersTO holding only memberOf and full name, with the last matching entry winning.
     * Because uid is never read here, the userId always ends up as the full name.
     */
    public static Set<GroupUsersTO> getSSOGroupForUser(String tokenId, String tenantName, String userId) throws AtriumSSOException {

        Set<GroupUsersTO> users = new HashSet<GroupUsersTO>();
        try {
            String tenantRealm = getRealmNameFromTenantName(tenantName);

            SSOToken ssotoken = new RestBasedSSOToken();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tokenid", tokenId);
            params.put("realm", tenantRealm);
            params.put("userid", userId);
            params.put("version", "9.0.00");
            params.put("objecttype", Identity.Type.USER);

            String paramURI = convert2uri(params);
            String url = "/atsso/identity/search?" + paramURI;

            List<SSOAtributes> attribs = SSORestClient.getInstance().webServiceGetCallAttrib(url, params);
            for (SSOAtributes attrib : attribs) {
                GroupUsersTO userTo = new GroupUsersTO();

                for (Map<String, String> usrAttr : attrib.getAttributes()) {
                    if (usrAttr.get("name") != null && usrAttr.get("name").equals("memberof")) {
                        userTo.setMemberOf(usrAttr.get("value"));
                    }
                    if (usrAttr.get("name") != null && usrAttr.get("name").equals("cn")) {
                        userTo.setFullName(usrAttr.get("value"));
                    }
                }
                users.add(userTo);

                if (userTo.getUserId() == null) {
                    userTo.setUserId(userTo.getFullName());
                }

            }

        } catch (Exception e) {
            throw new AtriumSSOException(e.getMessage());

        }

        return users;

    }

    /**
     * Normalises a tenant name to a realm path. Null or "" gives the root "/", "tenantA" gives
     * "/tenantA", and " /tenantA " gives "/tenantA". Whitespace-only input passes the length
     * check, trims to "", and becomes "/".
     */
    private static String getRealmNameFromTenantName(String tenantName) {
        if (tenantName != null && tenantName.length() > 0) {
            String realmName = tenantName.trim();
            if (!realmName.startsWith("/")) {
                realmName = "/" + realmName;
            }
            return realmName;
        } else {
            return "/";
        }
    }

    /**
     * Builds "k1=v1&k2=v2" with keys and values URL-encoded as UTF-8. For example, realm "/t"
     * becomes "realm=%2Ft". A null value produces "key=" with nothing after it. A null or empty
     * map gives "". Values such as enum constants are encoded through their toString.
     */
    private static String convert2uri(Map<String, Object> parms) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(1024);
        if (parms != null && parms.size() > 0) {
            String pName;
            Object value;
            String parmMarker = "";

            for (Iterator iter = parms.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                pName = URLEncoder.encode((String) entry.getKey(), "UTF-8");
                value = entry.getValue();

                // The separator starts empty and becomes "&" after the first pair, so no leading
                // or trailing "&" is emitted.
                sb.append(parmMarker);
                parmMarker = "&";

                sb.append(pName);
                sb.append('=');
                if (value != null) {
                    sb.append(URLEncoder.encode(value.toString(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    /*****************************************************************************************************************
     * Following methods are used for Users and Groups Fetching Using sso rest api - Ends
     ***************************************************************************************************************** */
    public static void main(String[] args) throws Exception {
    }


    /**
     * Changes a user's password as the administrator. It first obtains an administrator token and
     * fails with AtriumSSOException if that token is empty. It then posts an identity update, and
     * in the finally block always logs that token off, so no administrator session is left open
     * even when the update throws.
     */
    public static void changeUserPassword(String tenantName, String userId, String newPassword) throws Exception {
        String tokenId = getSAT();
        if (tokenId.isEmpty()) {
            throw new AtriumSSOException("Unable to obtain super admin token");
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity_name", userId);
        params.put("identity_attribute_names", "userpassword");
        params.put("identity_attribute_values_userpassword", newPassword);

        // The realm gets a leading slash added only when one is missing. Unlike
        // getRealmNameFromTenantName, this branch neither trims the name nor maps an empty name to
        // "/", so "" becomes "/".
        if (tenantName.startsWith("/")){
         params.put("identity_realm", tenantName);
        } else{
         params.put("identity_realm", "/" + tenantName);
        }
        params.put("admin",tokenId);

        try {
            // The response body is not inspected. Only an exception from the client signals
            // failure, and it propagates after the finally block runs.
            String postResult = SSORestClient.getInstance().executePostRequestNonJson("/identity/update", params);
        } finally {
            logOffUserFor(tokenId);
        }
     }
}
