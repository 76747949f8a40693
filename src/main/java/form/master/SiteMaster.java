package form.master;

import form.BaseForm;

public class SiteMaster extends BaseForm {
}
