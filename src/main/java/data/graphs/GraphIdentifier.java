/*
 * Gives each graph element a string identifier to name it by.
 */
package data.graphs;

public interface GraphIdentifier {

	public String getIdentifier();
	
}
