/*
 * Static stock helpers that run plain SQL on the JDBC connection behind a given entity manager:
 * on-hand balance for an item at a site, and the latest received price. A date helper subtracts
 * days and truncates to midnight. Each query method begins a transaction only when none is active
 * and rolls back only the one it began, so a caller's open transaction is left untouched.
 */
package common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

public class Inventory {

    /**
     * Balance is total received minus total released for the item at the site, counting only
     * summaries whose status is not C. With receipts of 10 and 5 and a release of 4, it returns
     * 11. It is negative when releases exceed receipts.
     */
    public static Double getAvailableQuantity(String itemCode, String siteCode, EntityManager entityManager) {
        boolean close = false;
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            close = true;
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT IFNULL((")
                .append("SELECT SUM(ReceivedQuantity) FROM receiving")
                .append(" JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo")
                .append(" WHERE ItemCode = ? AND SiteCode = ? AND Status <> 'C'")
                .append("), 0) - IFNULL((")
                .append("SELECT SUM(ReleasedQuantity) FROM withdrawal")
                .append(" JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo")
                .append(" WHERE ItemCode = ? AND SiteCode = ? AND Status <> 'C'")
                .append("), 0) 'Balance' ");
        Connection conn = entityManager.unwrap(Connection.class);
        try (PreparedStatement stmt = conn.prepareStatement(query.toString(), ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            stmt.setString(1, itemCode);
            stmt.setString(2, siteCode);
            stmt.setString(3, itemCode);
            stmt.setString(4, siteCode);
            ResultSet rs = stmt.executeQuery();
            // A SELECT with no FROM returns exactly one row, and IFNULL turns an empty sum into 0,
            // so next() always has a row to read.
            rs.next();
            return rs.getDouble("Balance");
        } catch (SQLException ex) {
            // SQL errors are rethrown as the unchecked PersistenceException, and finally still
            // rolls back any transaction begun here.
            throw new PersistenceException(ex);
        } finally {
            if (close) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    /**
     * Takes the price from the receiving row with the highest ReceivingID for the item, across all
     * sites and statuses.
     */
    public static Double getLatestCost(String itemCode, EntityManager entityManager) {
        boolean close = false;
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            close = true;
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT Price FROM receiving")
                .append(" WHERE ItemCode = ?")
                .append(" ORDER BY ReceivingID DESC LIMIT 1 ");

        Connection conn = entityManager.unwrap(Connection.class);
        try (PreparedStatement stmt = conn.prepareStatement(query.toString(), ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            stmt.setString(1, itemCode);
            ResultSet rs = stmt.executeQuery();
            // With no receiving rows, next() is false and the result is 0.0.
            return rs.next() ? rs.getDouble("Price") : 0.0;
        } catch (SQLException ex) {
            throw new PersistenceException(ex);
        } finally {
            if (close) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    public static Date minusDay(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // The time goes to midnight. For example, 15:30 on the 10th with days = 2 gives 00:00 on
        // the 8th. A negative days value moves forward.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Calendar rolls across month ends, so the 1st with days = 1 gives the last day of the
        // previous month.
        cal.add(Calendar.DATE, -days);

        return cal.getTime();
    }

}
