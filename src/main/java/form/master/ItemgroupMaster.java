package form.master;

import entity.Itemgroup;

/**
 * Item groups; Inventory tells whether their items are stocked.
 */
public class ItemgroupMaster extends MasterForm {

    public ItemgroupMaster() {
        super(Itemgroup.class, "itemGroupCode", "itemGroupDesc");
        text("Code", "itemGroupCode");
        text("Description", "itemGroupDesc");
        check("Inventory", "inventory");
        status();
        build();
    }
}
