/*
 * Maps the terms table: a String TermCode key, a description, and a one-character status that the
 * init constructor sets to 'A'. Setters report each change through the inherited
 * firePropertyChange, and equality, hashing and the string form rest on termCode.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "terms")
public class Terms extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "TermCode")
    private String termCode;
    @Column(name = "TermDesc")
    private String termDesc;
    @Column(name = "Status")
    private Character status;

    public Terms() {
    }

    public Terms(boolean init) {
        super(init);
        // The no-argument constructor leaves status null.
        status = 'A';
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        String oldTermCode = this.termCode;
        this.termCode = termCode;
        firePropertyChange("termCode", oldTermCode, termCode);
    }

    public String getTermDesc() {
        return termDesc;
    }

    public void setTermDesc(String termDesc) {
        String oldTermDesc = this.termDesc;
        this.termDesc = termDesc;
        firePropertyChange("termDesc", oldTermDesc, termDesc);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
    }

    @Override
    public int hashCode() {
        return termCode != null ? termCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Terms)) {
            return false;
        }
        Terms other = (Terms) object;
        // Terms are equal by termCode. One with a null code equals only itself and hashes with the
        // inherited hashCode.
        return this == other || (termCode != null && termCode.equals(other.termCode));
    }

    @Override
    public String toString() {
        // Shows code and description, for example "X1 - First". A null part prints as null.
        return termCode + " - " + termDesc;
    }
}
