package form.master;

import form.BaseForm;

public class RewardCardClaim extends BaseForm {
}
