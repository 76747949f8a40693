package form.transaction;

public class ReceivingEntry extends BaseTransaction {

    public enum FormFunction {

        WITHOUTPO
    }

    public ReceivingEntry(FormFunction formFunction) {
    }
}
