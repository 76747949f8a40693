package form.report;

public class Deliveries extends BaseReport {
}
