/*
 * Lets a user pick a customer and type a card number, then claims that reward card in one
 * transaction. The claim locks the matching card row and checks that it is active, unclaimed and
 * unexpired. It then stamps the card with the customer code and the date, and adds the booklet's
 * value to the customer's discount; both changes are committed together. The table lists claimed
 * reward cards, newest first, and is reloaded after every claim attempt. The single entity manager
 * made in initComponents serves the lookup, the list query and the claim.
 */
package form.master;

import common.LoginInfo;
import entity.Bookletdetail;
import entity.Customer;
import form.BaseForm;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.Persistence;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import lookup.BaseLookup;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Claims reward cards (details of booklets of document type R) in the remote database: the card
 * is marked claimed by the customer and the booklet's value is added to the customer's points
 * balance (discount), in one transaction. Lists the cards claimed so far.
 */
public class RewardCardClaim extends BaseForm {

    /**
     * Shared by the customer lookup, performFilter and the claim, so the customer the lookup
     * returns belongs to the same manager the claim locks and updates.
     */
    private EntityManager entityManager;
    private List<Bookletdetail> claimedList;
    private JTable claimedTable;
    private BaseLookup customerField;
    private JTextField cardNoField;
    private JButton claimButton;
    private BindingGroup bindingGroup;

    public RewardCardClaim() {
        initComponents();
        setBaseTable(claimedTable);
        setBaseList(claimedList);
        setBaseClass(Bookletdetail.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        // Fills the table when the form opens, so cards claimed earlier show at once.
        performFilter(null);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        bindingGroup = new BindingGroup();
        // At design time no persistence unit is opened and the manager stays null.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        claimedList = ObservableCollections.observableList(new ArrayList<Bookletdetail>());
        claimedTable = new JTable();
        customerField = new BaseLookup();
        customerField.setLookupType(BaseLookup.LookupType.Customer);
        customerField.setEntityManager(entityManager);
        cardNoField = new JTextField(10);
        claimButton = new JButton("Claim");
        claimButton.addActionListener(this::claimButtonActionPerformed);

        // The table mirrors claimedList, so refilling the list in performFilter redraws the rows.
        JTableBinding tableBinding = SwingBindings.createJTableBinding(UpdateStrategy.READ_WRITE, claimedList, claimedTable);
        // The card number is the detail's gcNo, the same field the claim query matches; booklet
        // number and value are read through the detail's booklet.
        tableBinding.addColumnBinding(ELProperty.create("${gcNo}")).setColumnName("Card No").setColumnClass(Integer.class);
        tableBinding.addColumnBinding(ELProperty.create("${bookletNo.bookletNo}")).setColumnName("Booklet No").setColumnClass(String.class);
        tableBinding.addColumnBinding(ELProperty.create("${bookletNo.value}")).setColumnName("Value").setColumnClass(Double.class);
        tableBinding.addColumnBinding(ELProperty.create("${customerCode}")).setColumnName("Customer").setColumnClass(String.class);
        tableBinding.addColumnBinding(ELProperty.create("${claimedDate}")).setColumnName("Claimed").setColumnClass(Date.class);
        tableBinding.setEditable(false);
        bindingGroup.addBinding(tableBinding);
        bindingGroup.bind();

        JScrollPane scrollPane = new JScrollPane(claimedTable);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        // One row of labelled controls from the shared layout helper, with the table stacked below
        // it.
        UserMaster.row(layout, horizontal, vertical, new JLabel("Customer:"), customerField, new JLabel("Card No:"), cardNoField, claimButton);
        layout.setHorizontalGroup(horizontal.addComponent(scrollPane, 0, 600, Short.MAX_VALUE));
        layout.setVerticalGroup(vertical.addComponent(scrollPane, 0, 300, Short.MAX_VALUE));
        setResizable(true);
        pack();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(ActionEvent evt) {
        claimedList.clear();
        // Only details of type R booklets that already have a customer appear, newest claim first;
        // clearing the list first keeps repeated refreshes from duplicating rows.
        claimedList.addAll(entityManager.createQuery("SELECT b FROM Bookletdetail b WHERE b.bookletNo.documentType = 'R' AND b.customerCode IS NOT NULL ORDER BY b.claimedDate DESC").getResultList());
    }

    @Override
    protected void setFormState(FormState formState) {
        super.setFormState(formState);
        // Claiming counts as adding, so the controls follow the form's "<title> - Add" right.
        boolean allowed = LoginInfo.hasRights(baseTitle + " - Add");
        claimButton.setEnabled(allowed);
        customerField.setEnabled(allowed);
        cardNoField.setEnabled(allowed);
    }

    @SuppressWarnings("unchecked")
    private void claimButtonActionPerformed(ActionEvent evt) {
        Customer customer = (Customer) customerField.getEntity();
        String cardNo = cardNoField.getText().trim();
        String message = null;
        // The card number is checked after trimming, so blanks alone count as empty; when both
        // values are missing the message names Customer.
        if (customer == null || cardNo.isEmpty()) {
            JOptionPane.showMessageDialog(this, new Bookletdetail().msgValueRequired(customer == null ? "Customer" : "Card No"));
            return;
        }
        // The transaction starts before the query so the pessimistic lock lasts until commit or
        // rollback.
        entityManager.getTransaction().begin();
        try {
            List<Bookletdetail> cards = new ArrayList<>();
            // Only 1 to 9 digits reach the query, so Integer.valueOf cannot overflow (999999999 is
            // below 2147483647); input such as "12a" or "1234567890" leaves the list empty and is
            // reported as not an active card.
            if (cardNo.matches("\\d{1,9}")) {
                // Matches only cards in active (status A) booklets of type R; the write lock keeps
                // two claims of the same card from both succeeding.
                cards = entityManager.createQuery("SELECT b FROM Bookletdetail b WHERE b.bookletNo.documentType = 'R' AND b.bookletNo.status = 'A' AND b.gcNo = :cardNo")
                        .setParameter("cardNo", Integer.valueOf(cardNo)).setLockMode(LockModeType.PESSIMISTIC_WRITE).getResultList();
            }
            // Checks run in order and the first failure wins; only the first matching row is
            // looked at.
            if (cards.isEmpty()) {
                message = "Card No " + cardNo + " is not an active reward card.";
            } else if (cards.get(0).getCustomerCode() != null) {
                message = "Card No " + cardNo + " was already claimed by " + cards.get(0).getCustomerCode() + ".";
            } else if (cards.get(0).getBookletNo().getExpiryDate() != null && cards.get(0).getBookletNo().getExpiryDate().before(new Date())) {
                message = "Card No " + cardNo + " is expired.";
            }
            // A refused claim rolls back, which releases the row lock and changes nothing.
            if (message != null) {
                entityManager.getTransaction().rollback();
            } else {
                Bookletdetail card = cards.get(0);
                card.setCustomerCode(customer.getCustomerCode());
                card.setClaimedDate(new Date());
                card.update();
                // The customer is re-read under a write lock inside the transaction, so the points
                // are added to the stored balance and not to the lookup's copy; for example 120
                // points plus a booklet value of 50 gives 170.
                customer = entityManager.find(Customer.class, customer.getCustomerCode(), LockModeType.PESSIMISTIC_WRITE);
                // A customer with no discount yet starts from 0.
                float points = customer.getDiscount() == null ? 0f : customer.getDiscount();
                customer.setDiscount(points + card.getBookletNo().getValue().floatValue());
                customer.update();
                // The card and the customer are committed together, or neither is.
                entityManager.getTransaction().commit();
                message = "Card No " + cardNo + " claimed: " + customer + " now has " + customer.getDiscount() + " points.";
                // Only the card number is cleared on success; the customer stays selected for the
                // next card.
                cardNoField.setText("");
            }
        } catch (Exception e) {
            // The transaction may already have ended, for example when commit itself threw, so
            // rollback runs only if it is still active.
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            // Clearing detaches every entity this manager holds; the customer field is emptied so
            // the user picks the customer again.
            entityManager.clear();
            customerField.setEntity(null);
            message = "Cannot claim: " + e.getMessage();
        }
        // One message whatever the outcome, then the table is reloaded.
        JOptionPane.showMessageDialog(this, message);
        performFilter(null);
    }
}
