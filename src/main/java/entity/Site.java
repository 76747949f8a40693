/*
 * Maps a site to the site table, keyed by a String SiteCode, with a name, an EditPrice flag and a
 * one-character status. The init constructor marks new sites 'A', and setters report each change
 * through the inherited firePropertyChange. Other entities reference a site by its SiteCode
 * column.
 */
package entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "site")
public class Site extends BaseEntity {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "SiteCode")
    private String siteCode;
    @Column(name = "SiteName")
    private String siteName;
    /**
     * Primitive, so it stays false until set.
     */
    @Column(name = "EditPrice")
    private boolean editPrice;
    @Column(name = "Status")
    private Character status;

    public Site() {
    }

    public Site(boolean init) {
        super(init);
        // Only this constructor sets a status; the no-argument one leaves it null.
        status = 'A';
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        String oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        String oldSiteName = this.siteName;
        this.siteName = siteName;
        firePropertyChange("siteName", oldSiteName, siteName);
    }

    public boolean isEditPrice() {
        return editPrice;
    }

    public void setEditPrice(boolean editPrice) {
        boolean oldEditPrice = this.editPrice;
        this.editPrice = editPrice;
        firePropertyChange("editPrice", oldEditPrice, editPrice);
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
        return siteCode != null ? siteCode.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Site)) {
            return false;
        }
        Site other = (Site) object;
        // Sites are equal by siteCode. One with a null code equals only itself and takes its hash
        // from the inherited hashCode.
        return this == other || (siteCode != null && siteCode.equals(other.siteCode));
    }

    @Override
    public String toString() {
        // Shows code and name, for example "S01 - Main". A missing part prints as null, as in "S01
        // - null".
        return siteCode + " - " + siteName;
    }
}
