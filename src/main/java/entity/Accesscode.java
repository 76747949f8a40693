/*
 * Maps a row of the accesscode table, keyed by a string code with a description, and raises a
 * property change on each set so bound forms refresh.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "accesscode")
public class Accesscode extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "AccessCode")
    private String accessCode;
    @Column(name = "AccessDesc")
    private String accessDesc;

    public Accesscode() {
    }

    public Accesscode(boolean init) {
        super(init);
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        String oldAccessCode = this.accessCode;
        this.accessCode = accessCode;
        firePropertyChange("accessCode", oldAccessCode, accessCode);
    }

    public String getAccessDesc() {
        return accessDesc;
    }

    public void setAccessDesc(String accessDesc) {
        String oldAccessDesc = this.accessDesc;
        this.accessDesc = accessDesc;
        firePropertyChange("accessDesc", oldAccessDesc, accessDesc);
    }

    @Override
    public int hashCode() {
        // The hash follows the code once it is set and is the identity hash before, which matches
        // equals: two instances are equal only when they are the same object or share a non-null
        // code.
        return accessCode != null ? accessCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Accesscode)) {
            return false;
        }
        Accesscode other = (Accesscode) object;
        return this == other || (accessCode != null && accessCode.equals(other.accessCode));
    }

    @Override
    public String toString() {
        // Gives the text null when no code is set.
        return String.valueOf(accessCode);
    }
}
