/*
 * Maps a row of the usergroupaccess table, linking one Usergroup to one Accesscode with a status
 * of its own. The key is a database identity column, so it stays null until the row is inserted.
 * Until then hashCode falls back to BaseEntity's, and equals holds only for the same object.
 * Setters pass each change to firePropertyChange.
 */
package entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "usergroupaccess")
public class Usergroupaccess extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "UsergroupAccessID")
    private Integer usergroupAccessID;
    /**
     * Owning side of Usergroup's access list: this field, not the list, sets the GroupCode column.
     */
    @JoinColumn(name = "GroupCode", referencedColumnName = "GroupCode")
    @ManyToOne
    private Usergroup groupCode;
    /**
     * Joined through the AccessCode column to the Accesscode entity.
     */
    @JoinColumn(name = "AccessCode", referencedColumnName = "AccessCode")
    @ManyToOne
    private Accesscode accessCode;
    @Column(name = "Status")
    private Character status;

    public Usergroupaccess() {
    }

    /**
     * Status starts at 'A', and the ID is left for the database to assign on insert.
     */
    public Usergroupaccess(boolean init) {
        super(init);
        status = 'A';
    }

    public Integer getUsergroupAccessID() {
        return usergroupAccessID;
    }

    public void setUsergroupAccessID(Integer usergroupAccessID) {
        Integer oldUsergroupAccessID = this.usergroupAccessID;
        this.usergroupAccessID = usergroupAccessID;
        firePropertyChange("usergroupAccessID", oldUsergroupAccessID, usergroupAccessID);
    }

    public Usergroup getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(Usergroup groupCode) {
        Usergroup oldGroupCode = this.groupCode;
        this.groupCode = groupCode;
        firePropertyChange("groupCode", oldGroupCode, groupCode);
    }

    public Accesscode getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(Accesscode accessCode) {
        Accesscode oldAccessCode = this.accessCode;
        this.accessCode = accessCode;
        firePropertyChange("accessCode", oldAccessCode, accessCode);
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
        // An identity key goes from null to a number on insert, so the hash of one object can
        // differ before and after it is saved.
        return usergroupAccessID != null ? usergroupAccessID.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Usergroupaccess)) {
            return false;
        }
        Usergroupaccess other = (Usergroupaccess) object;
        return this == other || (usergroupAccessID != null && usergroupAccessID.equals(other.usergroupAccessID));
    }

    @Override
    public String toString() {
        // Prints the ID alone, or "null" before the row is inserted.
        return String.valueOf(usergroupAccessID);
    }
}
