package com.zaldetra.truesight.usermgmt.authz;

import java.util.List;

/**
 * This interface could be used to communicate the identity of the user (role /
 * group / group name) and the target resources on which the authorization needs
 * to be performed.
 *
 *
 */
public interface AuthorizationContext {

	/**
	 * RBAC is the only context type defined, so an implementation reports RBAC or null when unset.
	 */
	public static enum Type {
		RBAC
	};

	public Type getType();

	public List<AuthzTargetResource> getResources();

	public String getUserId();

	/**
	 * AuthzTargetResource encapsulates the identifier of the resource id on which
	 * the authz to be performed, it specifies the type of the resource along with
	 * the access levels.
	 */
	public static class AuthzTargetResource {
		/**
		 * All three fields are plain strings with no validation and stay null until their setters
		 * are called.
		 */
		private String id;
		private String type;
		private String accessLevel;

		/**
		 * Get the resource identifier on which the authorization has to be performed
		 *
		 * @return
		 */
		public String getId() {
			return id;
		}

		/**
		 * Set the resource identifier
		 *
		 * @param id
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * Get the type of the resource object on which the authz has to be performed
		 *
		 * @return
		 */
		public String getType() {
			return type;
		}

		/**
		 * Set the resource type
		 *
		 * @param type
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * Get the access level that is required on the resource
		 *
		 * @return
		 */
		public String getAccessLevel() {
			return accessLevel;
		}

		/**
		 * set the access level
		 *
		 * @param accessLevel
		 */
		public void setAccessLevel(String accessLevel) {
			this.accessLevel = accessLevel;
		}

	}

	/**
	 * A class nested in an interface is implicitly public and static, so it needs no enclosing
	 * instance.
	 */
	public class AuthorizationContextImpl implements AuthorizationContext {
		Type type;
		String userId;
		List<AuthzTargetResource> resources;

		@Override
		public Type getType() {
			return this.type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		public void setUserId(String inContextUserId) {
			this.userId = inContextUserId;
		}

		@Override
		public List<AuthzTargetResource> getResources() {
			// Returns the same list reference given to setResources, so changes by either holder
			// are seen by both; null until set.
			return resources;
		}

		public void setResources(List<AuthzTargetResource> resources) {
			this.resources = resources;
		}
	}
}
