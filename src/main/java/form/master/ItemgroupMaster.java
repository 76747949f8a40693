package form.master;

import form.BaseForm;

public class ItemgroupMaster extends BaseForm {
}
