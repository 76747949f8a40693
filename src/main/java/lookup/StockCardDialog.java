/*
 * Shows, as a modal dialog, the stock movements of one item at one site, in date order with a
 * running balance. The constructor only builds the empty table and the Close button. loadData must
 * be called to run the query through the entity manager's JDBC connection and fill it.
 */
package lookup;

import control.ResultSetTable;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import javax.persistence.EntityManager;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import renderer.QuantityRenderer;

/**
 * Modal stock card of one item at one site: its receivings and withdrawals by date, cancelled
 * documents left out, with the running balance.
 */
public class StockCardDialog extends JDialog {

    /**
     * Matched against site.SiteName in the query, not against the site code.
     */
    private final String siteName;
    private final String itemCode;
    private final EntityManager entityManager;
    private ResultSetTable stockCardTable;

    public StockCardDialog(Frame owner, String siteName, String itemCode, EntityManager entityManager) {
        super(owner, true);
        this.siteName = siteName;
        this.itemCode = itemCode;
        this.entityManager = entityManager;
        initComponents();
    }

    private void initComponents() {
        stockCardTable = new ResultSetTable();
        JScrollPane scrollPane = new JScrollPane(stockCardTable);
        JButton closeButton = new JButton("Close");

        setTitle("Stock Card - " + itemCode + " - " + siteName);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        stockCardTable.setName("stockCardTable"); // NOI18N
        closeButton.addActionListener(e -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
                        .addComponent(closeButton))
                .addContainerGap());
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeButton)
                .addContainerGap());
        pack();
    }

    public void loadData() {
        // Receivings and withdrawals are merged into one list. Sort puts receivings (0) ahead of
        // withdrawals (1) on the same date, and Document breaks any remaining tie. The outer ORDER
        // BY repeats the window order, so the displayed rows agree with the running Balance.
        // Example: a receiving of 10 and a withdrawal of 4 on one date show balances of 10, then
        // 6. This needs a database that supports window functions.
        String sql = "SELECT Date, Document, `In`, `Out`, SUM(`In` - `Out`) OVER (ORDER BY Date, Sort, Document ROWS UNBOUNDED PRECEDING) 'Balance' FROM ("
                + " SELECT ReceivingDate 'Date', 0 Sort, receivingsummary.ReceivingNo 'Document', ReceivedQuantity 'In', 0 'Out'"
                + " FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo"
                + " JOIN site ON site.SiteCode = receivingsummary.SiteCode"
                + " WHERE ItemCode = ? AND SiteName = ? AND receivingsummary.Status <> 'C'"
                + " UNION ALL SELECT DeliveryDate, 1, withdrawalsummary.WithdrawalNo, 0, ReleasedQuantity"
                + " FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo"
                + " JOIN site ON site.SiteCode = withdrawalsummary.SiteCode"
                + " WHERE ItemCode = ? AND SiteName = ? AND withdrawalsummary.Status <> 'C') card"
                + " ORDER BY Date, Sort, Document";
        // Same pattern as the item list: a transaction is begun only when none is active, and only
        // that one is rolled back.
        boolean close = !entityManager.getTransaction().isActive();
        if (close) {
            entityManager.getTransaction().begin();
        }
        try (PreparedStatement stmt = entityManager.unwrap(Connection.class).prepareStatement(sql)) {
            // The four placeholders alternate item and site, once for each half of the UNION ALL.
            stmt.setString(1, itemCode);
            stmt.setString(2, siteName);
            stmt.setString(3, itemCode);
            stmt.setString(4, siteName);
            stockCardTable.loadResultSet(stmt.executeQuery());
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (close) {
                entityManager.getTransaction().rollback();
            }
        }
        // Columns 2 to 4 are In, Out and Balance. Date in column 0 and Document in column 1 keep
        // the default renderer.
        for (int c = 2; c < 5; c++) {
            stockCardTable.getColumnModel().getColumn(c).setCellRenderer(new QuantityRenderer());
        }
    }
}
