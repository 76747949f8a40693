/*
 * Builds a report window listing stock per site for each active item in a group flagged for
 * inventory, along with a total, cash and card prices and a minimum quantity. The constructor
 * creates the widgets and then passes the table, entity manager, filter button and filter field to
 * the BaseReport setters. Pressing Filter runs loadData, which builds one SQL query from the
 * filter text, loads the result into the ResultSetTable, and then assigns cell renderers by column
 * index. Those indexes follow the order of the select list, so the query and the renderer calls
 * must change together.
 */
package form.report;

import control.ResultSetTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import renderer.AmountRenderer;
import renderer.InventoryAllQuantityRenderer;
import renderer.QuantityRenderer;

/**
 * Subclass of BaseReport that keeps its own widget references and shares them with the base class
 * through the setBase calls in the constructor.
 */
public class InventoryAll extends BaseReport {

    int quantityIndex = -1;
    int costIndex = -1;
    private EntityManager entityManager;
    private JButton filterButton;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private ButtonGroup meatOrSupplies;
    private ResultSetTable resultTable;
    private ButtonGroup summaryOrDetail;

    /**
     * initComponents must run first, because the setBase calls pass the fields it creates and
     * would pass null if they were reordered.
     */
    public InventoryAll() {
        initComponents();
        this.setBaseTable(resultTable);
        this.setBaseEntityManager(entityManager);
        this.setBaseFilterButton(filterButton);
        this.setBaseFilterField(filterField);

    }

    private void initComponents() {
        // At design time the entity manager stays null, so no persistence unit is opened inside a
        // GUI builder; at run time each new window builds its own factory and manager.
        entityManager = java.beans.Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        summaryOrDetail = new ButtonGroup();
        meatOrSupplies = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        resultTable = new ResultSetTable();
        filterField = new JTextField();
        filterButton = new JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The table starts with an empty model that has no columns or rows, and row sorting is
        // enabled so users can sort by clicking headers once data is loaded.
        resultTable.setAutoCreateRowSorter(true);
        resultTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        resultTable.setName("resultTable"); // NOI18N
        jScrollPane1.setViewportView(resultTable);

        filterField.setName("filterField"); // NOI18N

        filterButton.setMnemonic('F');
        filterButton.setText("Filter");
        filterButton.setName("filterButton"); // NOI18N
        // Clicking the button, or pressing its F mnemonic, rebuilds and reruns the whole query
        // through loadData.
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filterButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the scroll pane and the filter row share one column between container
        // gaps; the filter field stretches and the button keeps its preferred width to its right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 938, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(filterField)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterButton)))
                .addContainerGap())
        );
        // Vertically, the filter field and button sit on a shared baseline above the table; only
        // the scroll pane grows when the window is resized.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(filterButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    private void filterButtonActionPerformed(ActionEvent evt) {
        loadData();
    }

    /**
     * This override does nothing, so calling it never narrows the loaded rows; the filter text
     * takes effect only through the WHERE clause that loadData builds.
     */
    @Override
    protected void performFilter(ActionEvent e) {
    }

    /**
     * Loads the stock on hand per site (received minus withdrawn, cancelled
     * documents excluded) for every active inventory item.
     */
    private void loadData() {

        // The query yields 28 columns in this order: Group (0), Description (1), 22 site columns
        // (2 to 23), Total (24), Cash (25), Card (26) and Minimum Qty (27).
        StringBuilder sb = new StringBuilder();
        sb.append("    SELECT ItemGroupDesc 'Group' ");
        sb.append("          ,ItemDesc 'Description' ");
        // Each site column is that site's stock: received quantity minus released quantity,
        // counting only documents whose Status is not 'C'. SUM over no rows gives NULL, so IFNULL
        // turns "never received" or "never withdrawn" into 0; without it the subtraction would
        // show NULL for the whole cell. Example: receipts of 10 and 5 and a withdrawal of 4 at
        // site '02' give 11; an item with no movement at all gives 0.
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '02' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '02' AND Status <> 'C'), 0) '02 - MAN' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '03' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '03' AND Status <> 'C'), 0) '03 - GDP' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '04' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '04' AND Status <> 'C'), 0) '04 - DUM' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '05' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '05' AND Status <> 'C'), 0) '05 - BCD' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '06' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '06' AND Status <> 'C'), 0) '06 - LHG' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '07' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '07' AND Status <> 'C'), 0) '07 - LLC' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '08' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '08' AND Status <> 'C'), 0) '08 - MING' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '09' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '09' AND Status <> 'C'), 0) '09 - CDO' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '10' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '10' AND Status <> 'C'), 0) '10 - BHL' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '11' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '11' AND Status <> 'C'), 0) '11 - ILO' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '12' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '12' AND Status <> 'C'), 0) '12 - DVO' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '13' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '13' AND Status <> 'C'), 0) '13 - ST-LHG' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '14' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '14' AND Status <> 'C'), 0) '14 - ST-BUS' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '15' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '15' AND Status <> 'C'), 0) '15 - GNSN' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '16' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '16' AND Status <> 'C'), 0) '16 - QC' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '17' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '17' AND Status <> 'C'), 0) '17 - ILGN' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '18' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '18' AND Status <> 'C'), 0) '18 - PRQ' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '19' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '19' AND Status <> 'C'), 0) '19 - RXS' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '20' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '20' AND Status <> 'C'), 0) '20 - DVO-T' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '21' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '21' AND Status <> 'C'), 0) '21 - NOV' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '22' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '22' AND Status <> 'C'), 0) '22 - ZAM' ");
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode = '23' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '23' AND Status <> 'C'), 0) '23 - ANT' ");
        // Total does not add up the site columns above. It excludes only site '01', so any other
        // site code, including ones without a column of their own, counts toward it; for example,
        // net stock of 3 at '02' and 4 at '03' gives 7.
        sb.append("          ,IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo WHERE ItemCode = item.ItemCode AND SiteCode <> '01' AND Status <> 'C'), 0) - IFNULL((SELECT SUM(ReleasedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo AND SiteCode <> '01' WHERE ItemCode = item.ItemCode AND Status <> 'C'), 0) 'Total' ");
        sb.append("          ,SellingPrice AS 'Cash' ");
        sb.append("          ,CardPrice AS 'Card' ");
        sb.append("          ,item.MinimumQty AS 'Minimum Qty' ");
        sb.append("      FROM item ");
        sb.append("      JOIN itemgroup ");
        sb.append("        ON itemgroup.ItemGroupCode = item.ItemGroupCode ");
        // Only items with Status 'A' appear; this condition must stay first because the filter
        // clause below begins with AND.
        sb.append("     WHERE item.Status = 'A' ");
        //filter by item
        if (!this.filterField.getText().isEmpty()) {
            // escape the text so it stays inside the SQL string literal
            String filter = this.filterField.getText().replace("\\", "\\\\").replace("'", "''");
            // The parentheses keep the OR inside the AND chain; without them, a group description
            // match would bypass the Status and Inventory conditions. With a % on both sides,
            // typing "rice" matches any item or group description that contains that text. After
            // escaping, an input of O'Brien becomes O''Brien inside the literal.
            sb.append(" AND (item.itemdesc like '%").append(filter).append("%' ");
            sb.append("  OR itemgroup.itemgroupdesc like '%").append(filter).append("%') ");
        }
        // This condition applies whether or not filter text was entered, so an empty field lists
        // every active item in an inventory group.
        sb.append("       AND itemgroup.Inventory = 1 ");
        
        // Rows arrive sorted by group and then by item; a header click on the table can still
        // re-sort them on screen.
        sb.append(" ORDER BY ItemGroupDesc, ItemDesc ");

        // The final SQL text is printed to standard output on every load, so each click on Filter
        // writes one query there.
        System.out.println(sb.toString());
        // The query runs through the inherited getResultSet, and the table is refilled from its
        // result; the renderers below are assigned after loading and address columns by position.
        resultTable.loadResultSet(getResultSet(sb.toString()));
        // Each site column gets its own InventoryAllQuantityRenderer, built with 27, which is the
        // position of Minimum Qty in the select list, and with that column's own index, for
        // example 2 for the first site column.
        resultTable.getColumnModel().getColumn(2).setCellRenderer(new InventoryAllQuantityRenderer(27,2));
        resultTable.getColumnModel().getColumn(3).setCellRenderer(new InventoryAllQuantityRenderer(27,3));
        resultTable.getColumnModel().getColumn(4).setCellRenderer(new InventoryAllQuantityRenderer(27,4));
        resultTable.getColumnModel().getColumn(5).setCellRenderer(new InventoryAllQuantityRenderer(27,5));
        resultTable.getColumnModel().getColumn(6).setCellRenderer(new InventoryAllQuantityRenderer(27,6));
        resultTable.getColumnModel().getColumn(7).setCellRenderer(new InventoryAllQuantityRenderer(27,7));
        resultTable.getColumnModel().getColumn(8).setCellRenderer(new InventoryAllQuantityRenderer(27,8));
        resultTable.getColumnModel().getColumn(9).setCellRenderer(new InventoryAllQuantityRenderer(27,9));
        resultTable.getColumnModel().getColumn(10).setCellRenderer(new InventoryAllQuantityRenderer(27,10));
        resultTable.getColumnModel().getColumn(11).setCellRenderer(new InventoryAllQuantityRenderer(27,11));
        resultTable.getColumnModel().getColumn(12).setCellRenderer(new InventoryAllQuantityRenderer(27,12));
        resultTable.getColumnModel().getColumn(13).setCellRenderer(new InventoryAllQuantityRenderer(27,13));
        resultTable.getColumnModel().getColumn(14).setCellRenderer(new InventoryAllQuantityRenderer(27,14));
        resultTable.getColumnModel().getColumn(15).setCellRenderer(new InventoryAllQuantityRenderer(27,15));
        resultTable.getColumnModel().getColumn(16).setCellRenderer(new InventoryAllQuantityRenderer(27,16));
        resultTable.getColumnModel().getColumn(17).setCellRenderer(new InventoryAllQuantityRenderer(27,17));
        resultTable.getColumnModel().getColumn(18).setCellRenderer(new InventoryAllQuantityRenderer(27,18));
        resultTable.getColumnModel().getColumn(19).setCellRenderer(new InventoryAllQuantityRenderer(27,19));
        resultTable.getColumnModel().getColumn(20).setCellRenderer(new InventoryAllQuantityRenderer(27,20));
        resultTable.getColumnModel().getColumn(21).setCellRenderer(new InventoryAllQuantityRenderer(27,21));
        resultTable.getColumnModel().getColumn(22).setCellRenderer(new InventoryAllQuantityRenderer(27,22));
        resultTable.getColumnModel().getColumn(23).setCellRenderer(new InventoryAllQuantityRenderer(27,23));
        
        resultTable.getColumnModel().getColumn(20).setCellRenderer(new QuantityRenderer());
        // Total (24) gets the plain quantity renderer, while Cash (25) and Card (26) use the
        // amount renderer, matching the select list order after the 22 site columns.
        resultTable.getColumnModel().getColumn(24).setCellRenderer(new QuantityRenderer());
        resultTable.getColumnModel().getColumn(25).setCellRenderer(new AmountRenderer());
        resultTable.getColumnModel().getColumn(26).setCellRenderer(new AmountRenderer());
        resultTable.getColumnModel().getColumn(23).setCellRenderer(new QuantityRenderer());
        // The inherited sorter reference is cleared before performFilter is called; this class's
        // override does no work with either.
        baseSorter = null;
        performFilter(null);

    }

    /**
     * This only delegates to the base class. Because loadData is private and is reached only from
     * the Filter button, the table stays empty until that button is pressed.
     */
    @Override
    protected void formLoad() {
        super.formLoad();
    }
}
