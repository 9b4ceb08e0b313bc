/*
 * Gathers user names per tenant from three stores: user preferences, dashboard owners and
 * slot-order owners. The base class's run then compares them with the sign-in service's user ids
 * and announces each missing user with a UserActionEvent. Preferences are read first, outside the
 * transaction that the two queries share.
 */
package com.zaldetra.truesight.usermgmt.entity.scheduler;

import com.zaldetra.truesight.api.dto.UserPreference;
import com.zaldetra.truesight.api.dto.usermgmt.response.to.GroupUsersTO;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.api.util.userpreference.UserPreferenceService;
import com.zaldetra.truesight.common.services.SSOService;
import com.zaldetra.truesight.usermgmt.entity.Entity;
import com.zaldetra.truesight.usermgmt.entity.EntityType;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityActionEvent;
import com.zaldetra.truesight.usermgmt.entity.notification.UserActionEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.hibernate.Session;

/**
 * Loaded by name by EntityNotificationScheduler: the users who own dashboards, user preferences or
 * slot orders and whom the sign-in service no longer has are announced as deleted, so that their
 * data goes (DashboardUserActionListener, and SSOEventManager, which UserPreferenceService starts).
 */
public class UserEntityNotificationTask extends SSOEntityNotificationTask
{
    /**
     * The owner of the default preferences and slot orders, which no sign-in user is.
     */
    private static final String GLOBAL_USER = "GLOBAL_USER";

    public UserEntityNotificationTask()
    {
        super(EntityType.USER);
    }

    @Override
    Map<String, Set<String>> heldNames() throws Exception
    {
        Map<String, Set<String>> users = new HashMap<>();
        for (UserPreference preference : UserPreferenceService.getInstance().getAllPreferences())
        {
            add(users, preference.getUser_name(), preference.getTenant_name());
        }
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        // getCurrentSession needs an open transaction for the queries. On a runtime failure it is
        // rolled back and the exception is rethrown, which ends the whole run in the base class
        // before any tenant is checked.
        session.beginTransaction();
        try
        {
            for (String owners : List.of("select d.userName, d.tenantName from DashboardUserEntity d",
                    "select distinct s.user_name, s.tenant_name from SlotOrder s"))
            {
                for (Object row : session.createQuery(owners).list())
                {
                    // Each row is an Object[] of two columns, user then tenant, in the order they
                    // are selected.
                    add(users, (String) ((Object[]) row)[0], (String) ((Object[]) row)[1]);
                }
            }
            session.getTransaction().commit();
        }
        catch (RuntimeException e)
        {
            session.getTransaction().rollback();
            throw e;
        }
        return users;
    }

    private static void add(Map<String, Set<String>> users, String user, String tenant)
    {
        // Rows with a null user or tenant are skipped. The global owner is skipped too, because it
        // is never among the sign-in users and would otherwise be announced as deleted on every
        // run.
        if (user != null && tenant != null && !GLOBAL_USER.equals(user))
        {
            // The case-insensitive set counts "Bob" and "bob" as one user, but tenant keys are
            // case-sensitive, so "T1" and "t1" are checked separately.
            users.computeIfAbsent(tenant, t -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)).add(user);
        }
    }

    @Override
    Set<String> signInNames(SSOService sso, String tenant) throws Exception
    {
        // Null ids are dropped; the base class lowercases the rest before comparing them.
        return sso.getAllSSOUsers(tenant).stream().map(GroupUsersTO::getUserId).filter(id -> id != null).collect(Collectors.toSet());
    }

    @Override
    EntityActionEvent deletedEvent(Entity entity)
    {
        return new UserActionEvent(entity);
    }
}
