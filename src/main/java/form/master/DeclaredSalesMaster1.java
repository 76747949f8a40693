package form.master;

import form.BaseForm;

public class DeclaredSalesMaster1 extends BaseForm {
}
