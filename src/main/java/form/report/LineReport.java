/*
 * Shows the rows of one native query in a sortable table with a filter field and a Copy button. A
 * subclass passes only the SQL. The constructor builds the components and hands the table, entity
 * manager and filter controls to BaseReport. On formLoad the query runs with the login site code,
 * renderers are set on fixed columns, and the filter is applied once with no event.
 */
package form.report;

import common.LoginInfo;
import control.ResultSetTable;
import java.beans.Beans;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * A report of document lines from one native query, whose only parameter is the login site code
 * (null for every site); its columns 0, 7 and 8 are a date, a price and an amount.
 */
abstract class LineReport extends BaseReport {

    /**
     * The native SQL whose single '?' receives the login site code in formLoad.
     */
    private final String sql;
    /**
     * Null in a GUI builder at design time, otherwise a manager from a new factory of persistence
     * unit "PU".
     */
    private EntityManager entityManager;
    private ResultSetTable resultTable;
    private JTextField filterField;
    private JButton filterButton;
    private JButton copyButton;

    /**
     * initComponents must run first: the setBase calls below pass fields it creates, and before it
     * they are still null.
     */
    LineReport(String sql) {
        this.sql = sql;
        initComponents();
        setBaseTable(resultTable);
        setBaseEntityManager(entityManager);
        setBaseFilterButton(filterButton);
        setBaseFilterField(filterField);
    }

    private void initComponents() {
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        JScrollPane jScrollPane1 = new JScrollPane();
        resultTable = new ResultSetTable();
        filterField = new JTextField();
        filterButton = new JButton();
        copyButton = new JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        // The sorter lets the user re-sort rows by clicking a header, over the order set by the
        // query's ORDER BY.
        resultTable.setAutoCreateRowSorter(true);
        jScrollPane1.setViewportView(resultTable);

        filterButton.setMnemonic('F');
        filterButton.setText("Filter");

        copyButton.setText("Copy");
        // Copy goes to the inherited copyToClipboard, while Filter only gets its label here
        // because it is handed to BaseReport by setBaseFilterButton.
        copyButton.addActionListener(evt -> copyToClipboard());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(filterField)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filterButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(copyButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterButton)
                    .addComponent(copyButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    @Override
    protected void formLoad() {
        // The base load runs before the result set is loaded.
        super.formLoad();
        // With no login site the parameter is null and every site's rows are returned. With a
        // site, for example code 02, only SiteCode 02 rows match.
        resultTable.loadResultSet(getResultSet(sql, LoginInfo.getSite() == null ? null : LoginInfo.getSite().getSiteCode()));
        // The renderers assume the subclass SQL keeps a date at index 0 and money values at 7 and
        // 8. A query with fewer than 9 columns fails at getColumn(8).
        resultTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);
        resultTable.getColumnModel().getColumn(7).setCellRenderer(amountRenderer);
        resultTable.getColumnModel().getColumn(8).setCellRenderer(amountRenderer);
        // The inherited sorter is reset after the table has its new model, before the filter is
        // applied to the loaded rows.
        baseSorter = null;
        performFilter(null);
    }
}
