package form.transaction;

import entity.Series;
import form.BaseForm;
import javax.persistence.LockModeType;

/**
 * A form of documents numbered per prefix (such as "WD-02-"); the counters are the series that
 * Masters > System > Series edits.
 */
public class BaseTransaction extends BaseForm {

    /**
     * The next number under the prefix, counted in the series row of that prefix within the form's
     * transaction, so the number is taken only when the document is saved.
     */
    protected String generateSeries(String prefix) {
        Series series = baseEntityManager.find(Series.class, prefix, LockModeType.PESSIMISTIC_WRITE);
        if (series == null) {
            series = new Series(true);
            series.setPrefix(prefix);
            series.setLastNumber(0);
            baseEntityManager.persist(series);
        }
        series.setLastNumber(series.getLastNumber() + 1);
        return prefix + String.format("%06d", series.getLastNumber());
    }
}
