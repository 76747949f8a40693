package form.master;

import form.BaseForm;

public class SupplierMaster extends BaseForm {
}
