package form.master;

import entity.Site;

/**
 * Sites; Edit Price lets a site's users change prices on withdrawals.
 */
public class SiteMaster extends MasterForm {

    public SiteMaster() {
        super(Site.class, "siteCode", "siteName");
        text("Code", "siteCode");
        text("Name", "siteName");
        check("Edit Price", "editPrice");
        status();
        build();
    }
}
