/*
 * Maps a row of the usergroup table: a group code as key, a description, a status and the group's
 * Usergroupaccess rows. The access list is the inverse side of Usergroupaccess.groupCode, and with
 * cascade ALL, persisting, merging or removing a group carries over to its access rows.
 */
package entity;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "usergroup")
public class Usergroup extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "GroupCode")
    private String groupCode;
    @Column(name = "GroupDesc")
    private String groupDesc;
    @Column(name = "Status")
    private Character status;
    /**
     * Only Usergroupaccess.groupCode writes the GroupCode column, so an access row added to this
     * list must also have its groupCode set to this group.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "groupCode")
    private List<Usergroupaccess> usergroupaccessList;

    public Usergroup() {
    }

    /**
     * A new group starts with status 'A' and an empty, writable access list, while the no-argument
     * constructor leaves the list null.
     */
    public Usergroup(boolean init) {
        super(init);
        status = 'A';
        usergroupaccessList = new ArrayList<>();
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        String oldGroupCode = this.groupCode;
        this.groupCode = groupCode;
        firePropertyChange("groupCode", oldGroupCode, groupCode);
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        String oldGroupDesc = this.groupDesc;
        this.groupDesc = groupDesc;
        firePropertyChange("groupDesc", oldGroupDesc, groupDesc);
    }

    public Character getStatus() {
        return status;
    }

    public void setStatus(Character status) {
        Character oldStatus = this.status;
        this.status = status;
        firePropertyChange("status", oldStatus, status);
    }

    public List<Usergroupaccess> getUsergroupaccessList() {
        return usergroupaccessList;
    }

    /**
     * Unlike the other setters, this one fires no property change.
     */
    public void setUsergroupaccessList(List<Usergroupaccess> usergroupaccessList) {
        this.usergroupaccessList = usergroupaccessList;
    }

    @Override
    public int hashCode() {
        return groupCode != null ? groupCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Usergroup)) {
            return false;
        }
        Usergroup other = (Usergroup) object;
        // Equal when the group codes match and are not null.
        return this == other || (groupCode != null && groupCode.equals(other.groupCode));
    }

    @Override
    public String toString() {
        return groupCode + " - " + groupDesc;
    }
}
