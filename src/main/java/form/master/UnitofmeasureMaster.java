/*
 * Builds the unit of measure form from MasterForm helpers: code and description fields plus
 * status.
 */
package form.master;

import entity.Unitofmeasure;

/**
 * Units of measure.
 */
public class UnitofmeasureMaster extends MasterForm {

    public UnitofmeasureMaster() {
        super(Unitofmeasure.class, "unitCode", "unitDesc");
        text("Code", "unitCode");
        text("Description", "unitDesc");
        status();
        build();
    }
}
