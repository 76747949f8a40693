package form.master;

import form.BaseForm;

public class BookletMaster extends BaseForm {
}
