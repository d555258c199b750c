package weltato.data;

import java.util.ArrayList;

/**
 * A numbered comparison that owns its outcomes in the order they were added.
 */
public class Comparison {

    private int comparisonNumber;
    private String comparisonIdentifier;

    private ArrayList<Outcome> outcomes;

    /**
     * Default constructor
     * @param comparisonNumber
     * @param comparisonIdentifier
     */
    public Comparison(int comparisonNumber,
                      String comparisonIdentifier) {
        this.comparisonNumber = comparisonNumber;
        this.comparisonIdentifier = comparisonIdentifier;

        this.outcomes = new ArrayList<Outcome>();

    }
    // END constructor

    /**
     * Adds an outcome.
     * 
     * @param outcome
     */
    public void addOutcome(Outcome outcome) {
        outcomes.add(outcome);
    }

    /**
     * Returns the comparison number.
     * 
     * @return Integer
     */
    public int getComparisonNumber() {
        return comparisonNumber;
    }

    /**
     * Returns the comparison identifier.
     * 
     * @return String
     */
    public String getComparisonIdentifier() {
        return comparisonIdentifier;
    }

    /**
     * Returns the outcomes.
     * 
     * @return ArrayList&lt;Outcome&gt;
     */
    public ArrayList<Outcome> getOutcomes() {
        // Returns the live list; changes made by callers change this comparison.
        return outcomes;
    }

    /**
     * Returns a String representation.
     * @return String
     */
    @Override
    public String toString() {
        // Example: number 2 with three outcomes gives "[comparison 2] <identifier>, number of
        // outcomes = 3".
        return "[comparison " + getComparisonNumber() + "] " + getComparisonIdentifier()
                + ", number of outcomes = " + getOutcomes().size();
    }
    // END toString

}
