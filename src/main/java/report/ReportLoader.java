package report;

import java.util.Date;
import javax.persistence.EntityManager;
import javax.swing.table.TableModel;
import net.sf.jasperreports.engine.JRException;

public class ReportLoader {

    public static void showInventory(TableModel model, EntityManager entityManager) throws JRException {
    }

    public static void showInventorySimple(TableModel model, EntityManager entityManager) throws JRException {
    }

    public static void showDailySummary(Date from, Date to, EntityManager entityManager) throws JRException {
    }

    public static void showDailySales(Date date, EntityManager entityManager) {
    }

    public static void showDailySales2(Date date, EntityManager entityManager) {
    }

    public static void showSalesMonitoring(Date from, Date to, String siteCode, EntityManager entityManager) {
    }

    public static void showItemTrend(Date start, Date end, String siteCode, EntityManager entityManager) {
    }

    public static void showDeliveryReceipt(String withdrawalNo, EntityManager entityManager) {
    }

    public static void printDeliveryReceipt(String withdrawalNo, EntityManager entityManager) {
    }
}
