package form.transaction;

public class AssemblyEntry extends BaseTransaction {
}
