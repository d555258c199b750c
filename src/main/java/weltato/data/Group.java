package weltato.data;

/**
 * A labelled trial holder; Outcome and Subgroup extend it and inherit its trial list.
 */
public class Group extends TrialPlaceholder {

	public enum DataType {
		CON, DIC
	};

	// Status and identifying fields
	private int number;
	private String identifier;
	private String groupLabel1;
	private String groupLabel2;
	private DataType dataType;
	private boolean isCombined;

	/**
	 * Default constructor.
	 * 
	 * @param number
	 *            The group number
	 * @param identifier
	 *            The group identifier
	 * @param dataType
	 *            The data type
	 * @param groupLabel1
	 *            The group1 identifier
	 * @param groupLabel2
	 *            The group2 identifier
	 */
	public Group(final int number, final String identifier,
			final DataType dataType, final String groupLabel1,
			final String groupLabel2) {

		// Every group starts uncombined; only setCombined changes this.
		this.isCombined = false;

		this.number = number;
		this.identifier = identifier;
		this.dataType = dataType;
		this.groupLabel1 = groupLabel1;
		this.groupLabel2 = groupLabel2;
	}

	// END constructor

	/**
	 * Returns the number of the group.
	 * 
	 * @return Integer
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * Returns the group identifier.
	 * 
	 * @return String
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Returns the group1 name.
	 * 
	 * @return String
	 */
	public String getGroupLabel1() {
		return groupLabel1;
	}

	/**
	 * Returns the group2 name.
	 * 
	 * @return String
	 */
	public String getGroupLabel2() {
		return groupLabel2;
	}

	/**
	 * Returns the group data type
	 * 
	 * @return DataType
	 */
	public DataType getDataType() {
		return dataType;
	}

	/**
	 * Gets the combined flag.
	 *
	 * @return The flag
	 */
	public boolean isCombined() {
		return isCombined;
	}

	/**
	 * Sets the combined flag.
	 *
	 * @param isCombined
	 *            The flag
	 */
	public void setCombined(boolean isCombined) {
		this.isCombined = isCombined;
	}

	/**
	 * Returns a String representation.
	 * 
	 * @return String
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		// Throws if dataType is null. Example: "<group> (1) <identifier>, Data type = DIC, Group 1
		// = <label1>, Group 2 = <label2>, Trials count = 0]".
		String toString = "<group> ";

		toString += "(" + getNumber() + ") " + getIdentifier();
		toString += ", Data type = " + getDataType().name();
		toString += ", Group 1 = " + getGroupLabel1();
		toString += ", Group 2 = " + getGroupLabel2();

		toString += ", Trials count = " + getTrials().size();
		toString += "]";

		return toString;

	}
	// END toString

}
