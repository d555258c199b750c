package weltato.data;

/**
 * A trial is identified by its name and year; subclasses add the numeric data.
 */
abstract class AbstractTrial {
    private String name;
    private int year;
    private boolean isLowRisk;

    /**
     * Default constructor
     * @param name
     *            The trial name
     * @param year
     *            The trial year
     */
    public AbstractTrial(final String name,
                         final int year) {
        // Trimmed so surrounding spaces do not change identity; a null name throws here.
        this.name = name.trim();
        this.year = year;
        this.isLowRisk = false;
    }

    /**
     * Sets the low risk of bias flag
     * @param isLowRisk The flag
     */
    public void setLowRiskBias(boolean isLowRisk) {
        this.isLowRisk = isLowRisk;
    }
    
    /**
     * Gets the low risk of bias flag
     * @return isLowRisk The flag
     */
    public boolean isLowRiskBias() {
        return isLowRisk;
    }
    
    /**
     * Returns the trial name
     * @return String
     */
    public String getName() {
        return name;
    }


    /**
     * Returns the trial year.
     * @return Integer
     */
    public int getYear() {
        return year;
    }

    /**
     * Returns the trial identifier
     * @return String
     */
    public String getIdentifier() {
        // The identifier is toString(), e.g. "Trial A(1999)"; changing toString changes identity
        // and equality.
        return toString();
    }

    public abstract String getData();

    /**
     * Returns a String representation.
     * @return String
     */
    @Override
    public String toString() {
        return getName() + "(" + getYear() + ")";
    }

    /**
     * Checks for object equality.
     * @param other Object
     * @return boolean
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof AbstractTrial) {
            AbstractTrial otherTrial = (AbstractTrial) other;

            // Case is ignored, so "trial a(1999)" equals "Trial A(1999)".
            return getIdentifier().equalsIgnoreCase(otherTrial.getIdentifier());

        } else {
            return false;
        }
    }
    // END equals

    /**
     * Returns a hash code that agrees with equals.
     * @return int
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Each character is folded as equalsIgnoreCase compares it, so equal trials hash alike.
        int hash = 0;
        for (char c : getIdentifier().toCharArray()) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
        }
        return hash;
    }

}
