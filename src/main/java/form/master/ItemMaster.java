package form.master;

import form.BaseForm;

public class ItemMaster extends BaseForm {
}
