package weltato.data;

/**
 * Same state as Group; only the text prefix differs. The number is the subgroup's own.
 */
public class Subgroup extends Group {

    /**
     * Default constructor.
     *
     * @param subgroupNumber
     *            The subgroup number
     * @param subgroupIdentifier
     *            The subgroup identifier
     * @param dataType
     *            The data type enum
     * @param groupLabel1
     *            The group1 identifier
     * @param groupLabel2
     *            The group2 identifier
     */
    public Subgroup(int subgroupNumber,
                    String subgroupIdentifier,
                    final DataType dataType,
                    final String groupLabel1,
                    final String groupLabel2) {
        super(subgroupNumber, subgroupIdentifier, dataType, groupLabel1, groupLabel2);
    }

    /**
     * Returns a String representation.
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[subgroup ");

        sb.append(getNumber()).append("] ").append(getIdentifier());

        sb.append(", Data type = ").append(getDataType().name());

        sb.append(", Group 1 = ").append(getGroupLabel1());

        sb.append(", Group 2 = ").append(getGroupLabel2());

        sb.append((getTrials().size() > 0 ? ", Trials count = " + getTrials().size() : ""));

        return sb.toString();
    }
    // END toString

}
