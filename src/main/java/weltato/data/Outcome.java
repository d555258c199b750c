package weltato.data;

import java.util.ArrayList;

/**
 * Holds its own trials (inherited) and a separate list of subgroups.
 */
public class Outcome extends Group {

    private ArrayList<Subgroup> subgroups;

    /**
     * Default constructor.
     *
     * @param outcomeNumber
     *            The outcome number
     * @param outcomeIdentifier
     *            The outcome identifier
     * @param dataType
     *            The data type enum
     * @param groupLabel1
     *            The group1 identifier
     * @param groupLabel2
     *            The group2 identifier
     */
    public Outcome(int outcomeNumber,
                   String outcomeIdentifier,
                   final DataType dataType,
                   final String groupLabel1,
                   final String groupLabel2) {
        super(outcomeNumber, outcomeIdentifier, dataType, groupLabel1, groupLabel2);

        this.subgroups = new ArrayList<Subgroup>();
    }

    /**
     * Adds a subgroup.
     * 
     * @param subgroup
     */
    public void addSubgroup(Subgroup subgroup) {
        subgroups.add(subgroup);
    }

    /**
     * Returns the subgroups.
     * 
     * @return ArrayList&lt;Subgroup&gt;
     */
    public ArrayList<Subgroup> getSubgroups() {
        // Returns the live list, not a copy.
        return subgroups;
    }

    /**
     * Returns a String representation.
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[outcome ");

        sb.append(getNumber()).append("] ").append(getIdentifier());

        sb.append(", Data type = ").append(getDataType().name());

        sb.append(", Group 1 = ").append(getGroupLabel1());

        sb.append(", Group 2 = ").append(getGroupLabel2());

        // The trials count is left out when it is zero.
        sb.append((getTrials().size() > 0 ? ", Trials count = " + getTrials().size() : ""));

        return sb.toString();
    }
    // END toString

}
