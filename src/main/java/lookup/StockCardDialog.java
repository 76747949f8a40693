package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;
import javax.swing.JDialog;

public class StockCardDialog extends JDialog {

    public StockCardDialog(Frame owner, String siteName, String itemCode, EntityManager entityManager) {
        super(owner, true);
    }

    public void loadData() {
    }
}
