/*
 * Maps a row of the system table, keyed by a generated integer, that links a Site to a Version
 * string. Setters report changes through the inherited firePropertyChange, and identity and the
 * string form rest on systemID. Because the class is named System, an unqualified System inside
 * package entity means this class, so java.lang.System must be written out in full there.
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
@Table(name = "`system`")
public class System extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SystemID")
    private Integer systemID;
    @JoinColumn(name = "SiteCode", referencedColumnName = "SiteCode")
    @ManyToOne
    private Site siteCode;
    @Column(name = "Version")
    private String version;

    public System() {
    }

    public System(boolean init) {
        super(init);
    }

    public Integer getSystemID() {
        return systemID;
    }

    public void setSystemID(Integer systemID) {
        Integer oldSystemID = this.systemID;
        this.systemID = systemID;
        firePropertyChange("systemID", oldSystemID, systemID);
    }

    public Site getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(Site siteCode) {
        Site oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        String oldVersion = this.version;
        this.version = version;
        firePropertyChange("version", oldVersion, version);
    }

    @Override
    public int hashCode() {
        // Uses the inherited hash until the database assigns systemID.
        return systemID != null ? systemID.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof System)) {
            return false;
        }
        System other = (System) object;
        // Two distinct rows that both have a null ID are never equal.
        return this == other || (systemID != null && systemID.equals(other.systemID));
    }

    @Override
    public String toString() {
        // Prints only the ID, or "null" before it is assigned.
        return String.valueOf(systemID);
    }
}
