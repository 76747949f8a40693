/*
 * Feeds LineReport a native query over the lines of withdrawals whose status is not 'C',
 * optionally limited to one site. Rows come newest delivery first.
 */
package form.report;

/**
 * Deliveries: every line of the withdrawals not cancelled, newest first.
 */
public class Deliveries extends LineReport {

    public Deliveries() {
        // When the parameter is null, IFNULL compares SiteCode with itself, so all sites pass
        // except headers whose SiteCode is null. The select order puts the date at column 0 and
        // Price and Amount at 7 and 8, which LineReport renders.
        super("SELECT h.DeliveryDate 'Delivery Date', h.WithdrawalNo 'Withdrawal No', customer.CustomerName 'Customer', site.SiteName 'Site'"
                + ", d.ItemCode 'Code', item.ItemDesc 'Description', d.ReleasedQuantity 'Released', d.Price 'Price', d.ReleasedQuantity * d.Price 'Amount'"
                + " FROM withdrawal d JOIN withdrawalsummary h ON h.WithdrawalNo = d.WithdrawalNo"
                + " LEFT JOIN customer ON customer.CustomerCode = h.CustomerCode LEFT JOIN site ON site.SiteCode = h.SiteCode"
                + " LEFT JOIN item ON item.ItemCode = d.ItemCode"
                + " WHERE h.Status <> 'C' AND h.SiteCode = IFNULL(?, h.SiteCode)"
                + " ORDER BY h.DeliveryDate DESC, h.WithdrawalNo DESC, d.WithdrawalID");
    }
}
