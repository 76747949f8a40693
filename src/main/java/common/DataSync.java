/*
 * Copies records between a local database (persistence unit PU) and a remote one, and each method
 * opens its own pair of entity managers for the two units. Sales withdrawals and assembly
 * documents go from local to remote. For each one, the remote rows with the same number are
 * deleted through plain JDBC, the summary is persisted remotely, and the local row is then flagged
 * sent. Items, promos, customers, suppliers, terms and the login site flow the other way, with
 * remote rows merged into the local store, while receiving documents for the login site are pulled
 * down and flagged sent on both sides. Failures are printed to standard output, never thrown to
 * the caller.
 */
package common;

import entity.Customer;
import entity.Item;
import entity.Promo;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Site;
import entity.Supplier;
import entity.Terms;
import entity.Withdrawal;
import entity.Withdrawalsummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;

public class DataSync {

    /**
     * Resends the local withdrawal summaries that have a WD number, status A and a delivery date
     * equal to d, whatever their sent flag. The first exception ends the loop, and summaries
     * handled before it stay committed.
     */
    public static void sales(Date d) {
        try {
            System.out.println("sales");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query withdrawalsummaryQuery = localEntityManager.createQuery("SELECT w FROM Withdrawalsummary w WHERE w.status = 'A' AND w.withdrawalNo LIKE 'WD%' AND w.deliveryDate = :date");
            withdrawalsummaryQuery.setParameter("date", d);
            // The refresh hint makes the query reread rows from the database instead of returning
            // cached entity state, so sent flags and lines changed since the last read are
            // current.
            withdrawalsummaryQuery.setHint("eclipselink.refresh", "true");
            List<Withdrawalsummary> withdrawalsummaryList = withdrawalsummaryQuery.getResultList();
            for (int j = 0; j < withdrawalsummaryList.size(); j++) {
                Withdrawalsummary withdrawalsummary = withdrawalsummaryList.get(j);

                String remove = withdrawalsummary.getWithdrawalNo();
                if (remove != null) {
                    // drop any earlier remote copy before sending it again
                    remoteEntityManager.getTransaction().begin();
                    // The deletes run on the JDBC connection behind the remote entity manager, and
                    // lines go before their summary.
                    Connection conn = remoteEntityManager.unwrap(Connection.class);
                    PreparedStatement stmt = conn.prepareStatement("DELETE FROM withdrawal WHERE WithdrawalNo = ?");
                    stmt.setString(1, remove);
                    stmt.executeUpdate();
                    stmt.close();
                    stmt = conn.prepareStatement("DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?");
                    stmt.setString(1, remove);
                    stmt.executeUpdate();
                    // Commits the deletes on the connection itself. The rollback below only ends
                    // the JPA transaction begun above, so the next begin does not find one still
                    // active.
                    stmt.getConnection().commit();
                    stmt.close();
                    remoteEntityManager.getTransaction().rollback();
                }

                remoteEntityManager.getTransaction().begin();
                if (withdrawalsummary.getDocumentNo() != null) {
                    // Letters ñ and Ñ become n and N before sending, so a document number "Peña"
                    // is stored remotely as "Pena".
                    withdrawalsummary.setDocumentNo(withdrawalsummary.getDocumentNo().replace("ñ", "n").replace("Ñ", "N"));
                }
                remoteEntityManager.persist(withdrawalsummary);

                for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                    // Runs after persist but before commit, so each line's local ID is already
                    // null when the commit flushes.
                    withdrawal.setWithdrawalID(null);
                }
                remoteEntityManager.getTransaction().commit();

                // The local row is marked sent only when the remote copy can be found by its
                // number after the commit.
                if (remoteEntityManager.find(Withdrawalsummary.class, remove) != null) {
                    // The same summary object is still managed locally and was changed above.
                    // Clearing detaches it, so the local commit writes only the sent flag and not
                    // the edited document number or the nulled line IDs.
                    localEntityManager.clear();
                    localEntityManager.getTransaction().begin();
                    localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
                    localEntityManager.getTransaction().commit();
                }
            }

        } catch (Exception e) {
            System.out.println("SALES - " + e.getMessage());

        }
    }

    /**
     * Sends every local withdrawal summary with a WD number whose sent flag is false, with the
     * same delete, persist and mark steps as the dated variant. Here the local context is cleared
     * before the remote lookup, whether or not the copy is then found.
     */
    public static void sales() {
        try {
            System.out.println("sales");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query withdrawalsummaryQuery = localEntityManager.createQuery("SELECT w FROM Withdrawalsummary w WHERE w.sent = false AND w.withdrawalNo LIKE 'WD%'");
            withdrawalsummaryQuery.setHint("eclipselink.refresh", "true");
            List<Withdrawalsummary> withdrawalsummaryList = withdrawalsummaryQuery.getResultList();
            for (int j = 0; j < withdrawalsummaryList.size(); j++) {
                Withdrawalsummary withdrawalsummary = withdrawalsummaryList.get(j);

                String remove = withdrawalsummary.getWithdrawalNo();
                remoteEntityManager.getTransaction().begin();
                Connection conn = remoteEntityManager.unwrap(Connection.class);
                PreparedStatement stmt = conn.prepareStatement("DELETE FROM withdrawal WHERE WithdrawalNo = ?");
                stmt.setString(1, remove);
                stmt.executeUpdate();
                stmt.close();
                stmt = conn.prepareStatement("DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?");
                stmt.setString(1, remove);
                stmt.executeUpdate();
                // As in the dated variant, the connection commit keeps the deletes and the
                // rollback only closes the JPA transaction.
                stmt.getConnection().commit();
                stmt.close();
                remoteEntityManager.getTransaction().rollback();

                remoteEntityManager.getTransaction().begin();
                if (withdrawalsummary.getDocumentNo() != null) {
                    withdrawalsummary.setDocumentNo(withdrawalsummary.getDocumentNo().replace("ñ", "n").replace("Ñ", "N"));
                }
                remoteEntityManager.persist(withdrawalsummary);

                for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                    withdrawal.setWithdrawalID(null);
                }
                remoteEntityManager.getTransaction().commit();

                localEntityManager.clear();

                // A summary whose remote copy is missing stays unsent and is picked up again on
                // the next call.
                if (remoteEntityManager.find(Withdrawalsummary.class, remove) != null) {
                    localEntityManager.getTransaction().begin();
                    localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
                    localEntityManager.getTransaction().commit();
                }
            }

        } catch (Exception e) {
            System.out.println("SALES - " + e.getMessage());

        }
    }

    /**
     * Sends unsent local receiving summaries with an AS number, together with the local withdrawal
     * summary stored under the same number.
     */
    public static void assembly() {
        try {
            System.out.println("assembly");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            Query assemblyQuery = localEntityManager.createQuery("SELECT r FROM Receivingsummary r WHERE r.sent = false AND r.receivingNo LIKE 'AS%'");
            assemblyQuery.setHint("eclipselink.refresh", "true");
            List<Receivingsummary> assemblyList = assemblyQuery.getResultList();

            for (Receivingsummary receivingsummary : assemblyList) {

                String remove = receivingsummary.getReceivingNo();

                if (remove != null) {
                    if (!remove.startsWith("RR")) {

                        remoteEntityManager.getTransaction().begin();
                        Connection conn = remoteEntityManager.unwrap(Connection.class);
                        PreparedStatement stmt = conn.prepareStatement("DELETE FROM receiving WHERE ReceivingNo = ?");
                        stmt.setString(1, remove);
                        stmt.executeUpdate();
                        stmt.close();
                        stmt = conn.prepareStatement("DELETE FROM receivingsummary WHERE ReceivingNo = ?");
                        stmt.setString(1, remove);
                        stmt.executeUpdate();
                        stmt.close();
                        // An assembly number also keys withdrawal rows, so the remote withdrawal
                        // lines and summary under it are deleted along with the receiving rows.
                        stmt = conn.prepareStatement("DELETE FROM withdrawal WHERE WithdrawalNo = ?");
                        stmt.setString(1, remove);
                        stmt.executeUpdate();
                        stmt.close();
                        stmt = conn.prepareStatement("DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?");
                        stmt.setString(1, remove);
                        stmt.executeUpdate();
                        stmt.getConnection().commit();
                        stmt.close();
                        remoteEntityManager.getTransaction().rollback();
                    }
                }

                // an assembly has both a receiving and a withdrawal under the same number
                Withdrawalsummary withdrawalsummary = localEntityManager.find(Withdrawalsummary.class, remove);
                remoteEntityManager.getTransaction().begin();
                // Both summaries are persisted in one remote transaction, so the commit writes
                // them together or fails for both.
                remoteEntityManager.persist(receivingsummary);
                remoteEntityManager.persist(withdrawalsummary);
                for (Receiving receiving : receivingsummary.getReceivingList()) {
                    // Line IDs are cleared between persist and commit, as in the sales methods.
                    receiving.setReceivingID(null);
                }
                for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                    withdrawal.setWithdrawalID(null);
                }
                remoteEntityManager.getTransaction().commit();

                // Clearing first keeps the in-memory edits on the detached objects out of the
                // local commit. Both sent flags are then set in one transaction, without checking
                // the remote copy first.
                localEntityManager.clear();
                localEntityManager.getTransaction().begin();
                localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
                localEntityManager.find(Receivingsummary.class, remove).setSent(true);
                localEntityManager.getTransaction().commit();

            }
        } catch (Exception e) {
            System.out.println("ASSEMBLY - " + e.getMessage());
        }
    }
    
    /**
     * Merges remote items into the local store, one transaction per item. With all false, only
     * items created or updated in the last 60 days are copied.
     */
    public static void item(boolean all) {
        try {
            System.out.println("item");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Calendar date = Calendar.getInstance();
            date.setTime(new Date());
            // The cutoff keeps the current time of day, so it lies exactly 60 days before the
            // moment of the call.
            date.add(Calendar.DATE, -60);//last 60 days
            Query itemQuery;
            if (all) {
                itemQuery = remoteEntityManager.createQuery("SELECT i FROM Item i");
            } else {
                itemQuery = remoteEntityManager.createQuery("SELECT i FROM Item i WHERE i.updatedDate > :date OR i.createdDate > :date ").setParameter("date", date.getTime());
            }
            List<Item> itemList = itemQuery.getResultList();
            for (Item item : itemList) {
                localEntityManager.getTransaction().begin();
                // merge inserts the item locally when its key is new and updates the existing row
                // otherwise.
                localEntityManager.merge(item);
                localEntityManager.getTransaction().commit();
            }
        } catch (Exception e) {
            System.out.println("ITEM - " + e.getMessage());

        }
    }

    public static void promo() {
        try {
            System.out.println("promo");


            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();


            // Every remote promo is merged locally, and none is removed locally when it disappears
            // remotely.
            Query promoQuery = remoteEntityManager.createQuery("SELECT p FROM Promo p");
            List<Promo> promoList = promoQuery.getResultList();
            for (Promo promo : promoList) {
                localEntityManager.getTransaction().begin();
                localEntityManager.merge(promo);
                localEntityManager.getTransaction().commit();
            }
        } catch (Exception e) {
            System.out.println("PROMO - " + e.getMessage());

        }
    }

    public static void customer() {
        try {
            System.out.println("customer");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();


            Query customerQuery = remoteEntityManager.createQuery("SELECT c FROM Customer c ");
            List<Customer> customerList = customerQuery.getResultList();
            for (Customer customer : customerList) {
                // Each customer has its own try, so one failing merge is rolled back and printed
                // while the remaining customers are still copied.
                try {
                    localEntityManager.getTransaction().begin();
                    localEntityManager.merge(customer);
                    localEntityManager.getTransaction().commit();
                } catch (Exception e) {
                    // Rollback is only legal on an active transaction, and begin may itself have
                    // failed.
                    if (localEntityManager.getTransaction().isActive()) {
                        localEntityManager.getTransaction().rollback();
                    }
                    System.out.println("Customer - " + e.getMessage());

                }
            }
        } catch (Exception e) {
            System.out.println("Customer - " + e.getMessage());

        }
    }

    public static void supplier() {
        try {
            System.out.println("supplier");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // Same full copy as promos, one transaction per supplier.
            Query supplierQuery = remoteEntityManager.createQuery("SELECT s FROM Supplier s");
            List<Supplier> supplierList = supplierQuery.getResultList();
            for (Supplier supplier : supplierList) {
                localEntityManager.getTransaction().begin();
                localEntityManager.merge(supplier);
                localEntityManager.getTransaction().commit();
            }
        } catch (Exception e) {
            System.out.println("SUPPLIER - " + e.getMessage());

        }
    }

    /**
     * Pulls unsent remote receiving summaries with an RR number for the login site into the local
     * store, then flags them sent both locally and remotely. LoginInfo must already hold a site.
     */
    public static void receiving() {

        try {
            System.out.println("receiving");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();


            Query receivingsummaryQuery = remoteEntityManager.createQuery("SELECT r FROM Receivingsummary r WHERE r.sent = false AND r.siteCode = :site AND r.receivingNo LIKE 'RR%'");
            receivingsummaryQuery.setParameter("site", LoginInfo.getSite());
            List<Receivingsummary> receivingsummaryList = receivingsummaryQuery.getResultList();

            for (int j = 0; j < receivingsummaryList.size(); j++) {
                Receivingsummary receivingsummary = receivingsummaryList.get(j);
                String remove = receivingsummary.getReceivingNo();

                if (remove != null) {

                    // Any local copy under the same number is deleted first, lines before summary,
                    // committed on the connection as in the sales methods.
                    localEntityManager.getTransaction().begin();
                    Connection conn = localEntityManager.unwrap(Connection.class);
                    PreparedStatement stmt = conn.prepareStatement("DELETE FROM receiving WHERE ReceivingNo = ?");
                    stmt.setString(1, remove);
                    stmt.executeUpdate();
                    stmt.close();
                    stmt = conn.prepareStatement("DELETE FROM receivingsummary WHERE ReceivingNo = ?");
                    stmt.setString(1, remove);
                    stmt.executeUpdate();
                    stmt.getConnection().commit();
                    stmt.close();
                    localEntityManager.getTransaction().rollback();
                }

                localEntityManager.getTransaction().begin();

                // keep only lines whose item group is tracked in inventory
                for (int i = 0; i < receivingsummary.getReceivingList().size(); i++) {
                    // Removing at index i shifts the next line into i, so i-- makes the loop read
                    // it. With lines [A non-inventory, B], A is removed, i drops to -1 and then
                    // rises to 0, so B is checked.
                    if (!receivingsummary.getReceivingList().get(i).getItemCode().getItemGroupCode().isInventory()) {
                        receivingsummary.getReceivingList().remove(i);
                        i--;
                    }
                }

                localEntityManager.persist(receivingsummary);
                // The flag is set before commit, so the local copy is stored already marked sent.
                receivingsummary.setSent(true);
                localEntityManager.getTransaction().commit();
                // The summary was loaded by the remote manager and had lines removed. Clearing
                // detaches it so those edits are not written remotely, and find reloads the stored
                // row to set only its flag.
                remoteEntityManager.clear();

                remoteEntityManager.getTransaction().begin();
                remoteEntityManager.find(Receivingsummary.class, remove).setSent(true);
                remoteEntityManager.getTransaction().commit();

            }

        } catch (Exception e) {
            System.out.println("RECEIVING - " + e.getMessage());
        }

    }

    public static void terms() {
        try {
            System.out.println("terms");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // Same full copy as promos, one transaction per terms row.
            Query termsQuery = remoteEntityManager.createQuery("SELECT t FROM Terms t");
            List<Terms> termsList = termsQuery.getResultList();
            for (Terms terms : termsList) {
                localEntityManager.getTransaction().begin();
                localEntityManager.merge(terms);
                localEntityManager.getTransaction().commit();
            }
        } catch (Exception e) {
            System.out.println("Terms - " + e.getMessage());

        }
    }

 

    /**
     * Refreshes the login site from the remote database by its code. It needs LoginInfo to hold a
     * site already, or the lookup fails and is printed.
     */
    public static void site() {
        try {
            System.out.println("site");
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

              Query siteQuery = remoteEntityManager.createQuery("SELECT s FROM Site s WHERE s.siteCode = :site");
              siteQuery.setParameter("site", LoginInfo.getSite().getSiteCode());
              List<Site> siteList = siteQuery.getResultList();
              for (Site site : siteList) {
                localEntityManager.getTransaction().begin();
                localEntityManager.merge(site);
                localEntityManager.getTransaction().commit();
                // LoginInfo receives the instance loaded from the remote store, not the managed
                // copy that merge returns.
                LoginInfo.setSite(site);
            }
        } catch (Exception e) {
            System.out.println("Site - " + e.getMessage());

        }
    }
}
