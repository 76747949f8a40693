package converter;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import org.jdesktop.beansbinding.Converter;

/**
 * A document status and its name: N New, A Approved, C Cancelled.
 */
public class TransactionStatusConverter extends Converter<Character, Object> {

    private static final String[] NAMES = {"New", "Approved", "Cancelled"};
    private static final String CODES = "NAC";

    @Override
    public Object convertForward(Character value) {
        int index = value == null ? -1 : CODES.indexOf(value);
        return index == -1 ? value : NAMES[index];
    }

    @Override
    public Character convertReverse(Object value) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(value)) {
                return CODES.charAt(i);
            }
        }
        return null;
    }

    /**
     * The status names, for a status filter.
     */
    public ComboBoxModel getModel() {
        return new DefaultComboBoxModel<Object>(NAMES);
    }
}
