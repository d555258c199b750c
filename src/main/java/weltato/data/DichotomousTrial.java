package weltato.data;

/**
 * Event counts and totals for two arms; group 1 is shown as intervention and group 2 as control.
 */
public class DichotomousTrial extends AbstractTrial {
    private int events1;
    private int total1;
    private int events2;
    private int total2;

    /**
     * Default constructor
     * @param name
     *            The trial name
     * @param year
     *            The trial year
     * @param events1
     *            The events in group 1
     * @param total1
     *            The event total in group 1
     * @param events2
     *            The events in group 2
     * @param total2
     *            The event total in group 2
     */
    public DichotomousTrial(final String name,
                            final int year,
                            final int events1,
                            final int total1,
                            final int events2,
                            final int total2) {
        // The superclass trims the name and throws on a null name.
        super(name, year);

        this.events1 = events1;
        this.total1 = total1;
        this.events2 = events2;
        this.total2 = total2;
    }

    /**
     * Returns group 1 events.
     * @return Integer
     */
    public int getEvents1() {
        return events1;
    }

    /**
     * Returns group 1 total.
     * @return Integer
     */
    public int getTotal1() {
        return total1;
    }

    /**
     * Returns group 2 events.
     * @return Integer
     */
    public int getEvents2() {
        return events2;
    }

    /**
     * Returns group 2 total.
     * @return Integer
     */
    public int getTotal2() {
        return total2;
    }

    /**
     * Returns data information.
     * @return String
     */
    @Override
    public String getData() {
        // Example: 3 of 20 against 5 of 21 gives "Intervention: 3/20 - Control: 5/21".
        return "Intervention: " + getEvents1() + "/" + getTotal1() + " - Control: " + getEvents2()
                + "/" + getTotal2();
    }

}
