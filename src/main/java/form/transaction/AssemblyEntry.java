package form.transaction;

import entity.Item;
import entity.Receivingsummary;
import entity.Withdrawal;
import entity.Withdrawalsummary;
import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Repacks, numbered AS-&lt;site&gt;-: a receiving of the items made and a withdrawal of the items
 * used under the same number, both left unsent for DataSync.assembly. Used items must be in stock.
 */
public class AssemblyEntry extends DocumentEntry {

    /**
     * The withdrawal of a repack being added, persisted when the repack is saved.
     */
    private Withdrawalsummary added;

    public AssemblyEntry() {
        super(Receivingsummary.class, "AS-", "AND h.receivingNo LIKE 'AS-%'", false, false);
        initComponents(ReceivingEntry.receivingLines("Made:"), new Lines("Used:", "releasedQuantity", true) {
            @Override
            protected List lines(Object header) {
                return used(header).getWithdrawalList();
            }

            @Override
            protected Object newLine(Object header, Item item) {
                Withdrawal withdrawal = new Withdrawal(true);
                withdrawal.setWithdrawalNo(used(header));
                withdrawal.setItemCode(item);
                withdrawal.setSeq(used(header).getWithdrawalList().size());
                return withdrawal;
            }
        });
    }

    private Withdrawalsummary used(Object header) {
        String number = ((Receivingsummary) header).getReceivingNo();
        Withdrawalsummary used = number == null || formState == FormState.ADD ? added : entityManager.find(Withdrawalsummary.class, number);
        return used == null ? new Withdrawalsummary(true) : used;
    }

    @Override
    protected Object performAdd(ActionEvent evt) {
        added = new Withdrawalsummary(true);
        return super.performAdd(evt);
    }

    /**
     * The withdrawal follows the receiving's site, date, status and approval; both are to be sent
     * again, and a cancelled repack's used items count no more.
     */
    @Override
    protected void changed(Object header) {
        Receivingsummary receivingsummary = (Receivingsummary) header;
        Withdrawalsummary withdrawalsummary = used(header);
        if (formState == FormState.ADD) {
            withdrawalsummary.setWithdrawalNo(receivingsummary.getReceivingNo());
            entityManager.persist(withdrawalsummary);
        }
        withdrawalsummary.setSiteCode(receivingsummary.getSiteCode());
        withdrawalsummary.setDeliveryDate(receivingsummary.getReceivingDate());
        withdrawalsummary.setStatus(receivingsummary.getStatus());
        withdrawalsummary.setApprovedBy(receivingsummary.getApprovedBy());
        withdrawalsummary.setApprovedDate(receivingsummary.getApprovedDate());
        withdrawalsummary.setSent(false);
        receivingsummary.setSent(false);
        for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
            withdrawal.setReceivedQuantity(receivingsummary.getStatus() == 'C' ? 0d : withdrawal.getReleasedQuantity());
        }
    }
}
