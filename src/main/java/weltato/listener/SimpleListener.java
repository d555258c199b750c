package weltato.listener;

/**
 * allows a simple one-way notification when an object has changed
 *
 */
public interface SimpleListener {

	/**
	 * NamingInfoPanel sends an empty units string and the old and new error flags.
	 */
	public void notifyChange(String units, Object oldValue, Object newValue);
	
}
