package form.master;

import entity.Item;
import lookup.BaseLookup.LookupType;

/**
 * Items: what is stocked and sold, with its group, unit and prices. Supplement codes start with "I-".
 */
public class ItemMaster extends MasterForm {

    public ItemMaster() {
        super(Item.class, "itemCode", "itemDesc");
        text("Code", "itemCode");
        text("Description", "itemDesc");
        text("Specs", "itemSpecs");
        lookup("Item Group", "itemGroupCode", LookupType.Itemgroup);
        lookup("Unit", "buyUnit", LookupType.Unitofmeasure);
        number("Cost", "cost", Double.class);
        number("Selling Price", "sellingPrice", Double.class);
        number("Card Price", "cardPrice", Double.class);
        number("Discount", "discount", Double.class);
        number("Minimum Qty", "minimumQty", Double.class);
        status();
        build();
    }
}
