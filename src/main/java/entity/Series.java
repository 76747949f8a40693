/*
 * Maps the series table, where each row pairs a String Prefix key with a LastNumber. This class
 * only holds the pair and reports changes through the inherited firePropertyChange. Nothing here
 * counts, so code that advances lastNumber must read, change and save it itself.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "series")
public class Series extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "Prefix")
    private String prefix;
    /**
     * A nullable Integer, so a row with no stored number reads as null rather than zero.
     */
    @Column(name = "LastNumber")
    private Integer lastNumber;

    public Series() {
    }

    public Series(boolean init) {
        super(init);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        String oldPrefix = this.prefix;
        this.prefix = prefix;
        firePropertyChange("prefix", oldPrefix, prefix);
    }

    public Integer getLastNumber() {
        return lastNumber;
    }

    public void setLastNumber(Integer lastNumber) {
        Integer oldLastNumber = this.lastNumber;
        this.lastNumber = lastNumber;
        firePropertyChange("lastNumber", oldLastNumber, lastNumber);
    }

    @Override
    public int hashCode() {
        // Uses the inherited hash while prefix is null.
        return prefix != null ? prefix.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Series)) {
            return false;
        }
        Series other = (Series) object;
        // Series are equal by prefix; one with a null prefix equals only itself.
        return this == other || (prefix != null && prefix.equals(other.prefix));
    }

    @Override
    public String toString() {
        return String.valueOf(prefix);
    }
}
