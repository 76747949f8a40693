package form.master;

import entity.Series;

/**
 * Document number series: each prefix with the last number given under it.
 */
public class SeriesMaster extends MasterForm {

    public SeriesMaster() {
        super(Series.class, "prefix", null);
        text("Prefix", "prefix");
        number("Last Number", "lastNumber", Integer.class);
        build();
    }
}
