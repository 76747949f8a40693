/*
 * Turns named JasperReports designs into filled prints and hands them to a viewer or, for the
 * delivery receipt, to the printer. fill builds the parameter map and fills from either a Swing
 * table model or a JDBC connection taken from the entity manager. report compiles each .jrxml once
 * and caches the result. The inventory and daily-summary methods throw JRException to their
 * callers. The rest go through show, which reports any failure in a message dialog.
 */
package report;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.persistence.EntityManager;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Fills the designs under report/ (compiled on first use) from the database or a table model and
 * shows them in JasperViewer.
 */
public class ReportLoader {

    /**
     * Cache of compiled designs by name. It is only touched inside the synchronized report method.
     */
    private static final Map<String, JasperReport> compiled = new HashMap<>();
    /**
     * The false argument keeps the application running when the viewer window closes. The field is
     * package-visible so that it can be replaced.
     */
    static Consumer<JasperPrint> viewer = print -> JasperViewer.viewReport(print, false);

    public static void showInventory(TableModel model, EntityManager entityManager) throws JRException {
        // With a model given, the rows come from the table and the entity manager is not used.
        viewer.accept(fill("Inventory", model, entityManager));
    }

    public static void showInventorySimple(TableModel model, EntityManager entityManager) throws JRException {
        viewer.accept(fill("InventorySimple", model, entityManager));
    }

    public static void showDailySummary(Date from, Date to, EntityManager entityManager) throws JRException {
        viewer.accept(fill("SalesCost", null, entityManager, "FROM", from, "TO", to));
    }

    public static void showDailySales(Date date, EntityManager entityManager) {
        show(false, "DailySales", entityManager, "DATE", date);
    }

    public static void showDailySales2(Date date, EntityManager entityManager) {
        show(false, "DailySales2", entityManager, "DATE", date);
    }

    public static void showSalesMonitoring(Date from, Date to, String siteCode, EntityManager entityManager) {
        show(false, "SalesMonitoring", entityManager, "FROM", from, "TO", to, "SITE", siteCode);
    }

    public static void showItemTrend(Date start, Date end, String siteCode, EntityManager entityManager) {
        // A missing end date means up to now.
        show(false, "ItemTrend", entityManager, "FROM", start, "TO", end == null ? new Date() : end, "SITE", siteCode);
    }

    public static void showDeliveryReceipt(String withdrawalNo, EntityManager entityManager) {
        show(false, "DeliveryReceipt", entityManager, "NO", withdrawalNo);
    }

    public static void printDeliveryReceipt(String withdrawalNo, EntityManager entityManager) {
        show(true, "DeliveryReceipt", entityManager, "NO", withdrawalNo);
    }

    private static void show(boolean print, String name, EntityManager entityManager, Object... parameters) {
        try {
            JasperPrint filled = fill(name, null, entityManager, parameters);
            if (print) {
                // The false argument prints straight away, with no print dialog.
                JasperPrintManager.printReport(filled, false);
            } else {
                viewer.accept(filled);
            }
        } catch (JRException | RuntimeException ex) {
            // Both Jasper and runtime errors, such as a missing design, end up as a message here
            // instead of propagating.
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }
    }

    /**
     * Fills the named design with the parameters given as name, value pairs: from the model when
     * one is given, otherwise through the entity manager's connection.
     */
    static JasperPrint fill(String name, TableModel model, EntityManager entityManager, Object... parameters) throws JRException {
        Map<String, Object> values = new HashMap<>();
        // parameters are read as name, value pairs. For example, ("FROM", d1, "TO", d2) becomes
        // {FROM=d1, TO=d2}. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parameters.length; i += 2) {
            values.put((String) parameters[i], parameters[i + 1]);
        }
        if (model != null) {
            return JasperFillManager.fillReport(report(name), values, new JRTableModelDataSource(model));
        }
        // A transaction is begun only when none is active, so that the connection can be taken
        // from the entity manager. Only that transaction is rolled back, because filling only
        // reads.
        boolean began = !entityManager.getTransaction().isActive();
        if (began) {
            entityManager.getTransaction().begin();
        }
        try {
            return JasperFillManager.fillReport(report(name), values, entityManager.unwrap(Connection.class));
        } finally {
            if (began) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    private static synchronized JasperReport report(String name) throws JRException {
        JasperReport report = compiled.get(name);
        if (report == null) {
            // The design is looked up next to this class, as report/<name>.jrxml on the classpath.
            try (InputStream in = ReportLoader.class.getResourceAsStream(name + ".jrxml")) {
                report = JasperCompileManager.compileReport(in);
            } catch (java.io.IOException ex) {
                throw new JRException(ex);
            }
            compiled.put(name, report);
        }
        return report;
    }
}
