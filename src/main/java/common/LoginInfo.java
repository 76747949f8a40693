/*
 * Static holder for the session's state: current site, logged-in user, that user's access codes,
 * and the local and remote entity managers. setUser loads the codes before any rights check can
 * pass, and getServerDate depends on a remote entity manager having been set.
 */
package common;

import entity.Site;
import entity.User;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class LoginInfo {

    private static Site site;
    private static User user;
    private static HashSet menus;
    private static EntityManager entityManager;

    private static EntityManager remoteEntityManager;

    public static User getUser() {
        return user;
    }

    /**
     * Replaces the access set with the active access codes of the user's group, then stores the
     * given manager as the local one.
     */
    public static void setUser(User u, EntityManager entityManager) {
        LoginInfo.user = u;
        menus = new HashSet<>();
        Query query = entityManager.createQuery("SELECT u.accessCode.accessCode FROM Usergroupaccess u WHERE u.groupCode = :group AND u.status = 'A'");
        query.setParameter("group", u.getGroupCode());
        List<String> accessList = query.getResultList();
        for (int i = 0; i < accessList.size(); i++) {
            menus.add(accessList.get(i));
        }
        setEntityManager(entityManager);

    }

    public static EntityManager getEntityManager() {
        return entityManager;
    }

    public static void setEntityManager(EntityManager entityManager) {
        LoginInfo.entityManager = entityManager;
    }

    public static EntityManager getRemoteEntityManager() {
        return remoteEntityManager;
    }

    public static void setRemoteEntityManager(EntityManager remoteEntityManager) {
        LoginInfo.remoteEntityManager = remoteEntityManager;
    }

    public static Site getSite() {
        return site;
    }

    public static void setSite(Site site) {
        LoginInfo.site = site;
    }

    /**
     * Returns false until setUser has run and for any code outside the group's active access list.
     */
    public static boolean hasRights(String value) {
        if (menus != null) {
            if (menus.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the remote database for its current time. On any failure, including no remote manager
     * set, or on an empty result, it returns the local clock.
     */
    public static Date getServerDate() {
        try {
            List<Date> date = remoteEntityManager.createNativeQuery("SELECT now()").getResultList();
            if (!date.isEmpty()) {
                return date.get(0);
            }
        } catch (Exception e) {
        }
        return new Date();
    }

}
