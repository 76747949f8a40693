package form.master;

import form.BaseForm;

public class UsergroupMaster extends BaseForm {
}
