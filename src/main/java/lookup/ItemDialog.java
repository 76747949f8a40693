package lookup;

import java.awt.Frame;
import java.util.List;
import javax.persistence.EntityManager;
import javax.swing.JDialog;

public class ItemDialog extends JDialog {

    public ItemDialog(Frame owner, String siteCode, boolean multiple, EntityManager entityManager) {
        super(owner, true);
    }

    public void loadData() {
    }

    public List getPrimaryKeyList() {
        return null;
    }

    public List getSecondaryKeyList() {
        return null;
    }
}
