/*
 * Holds the single parameter n of the a-to-the-n beta spending function, with its label, range
 * check and copy operations, so callers can read, edit and validate it through the parameter
 * interface.
 */
package data.betaSpendingFunctions;

public class An implements ParameterBetaSpendingFunctionInterface {

	private String[] valueLabels = new String[]{"<html>n value:</html>"};
	private double[] values=new double[valueLabels.length];
	public static String name = "<html>a<sup>n</sup></html>";
		
	public An(){
		// Starts n at 0 by delegating to the array constructor, which checks the parameter count.
		this(new double[]{0});
	}
	
	public An(double[] values){
		if(values.length!=this.valueLabels.length){
			throw new IllegalArgumentException("Parameter count must be "+valueLabels.length);
		}
		// Stores the given array itself, so later setValue calls write into that same array and
		// getValues hands it out unchanged.
		this.values=values;
	}
	
	@Override
	public int getIdentifier() {
		return BetaSpendingFunctionInterface.BETA_SPENDING_FUNCTION_AN;
	}

	@Override
	public double getValue(int index) {
		return values[index];
	}

	@Override
	public double[] getValues() {
		return values;
	}

	@Override
	public void setValue(double value, int index) {
		values[index] = value;
	}

	@Override
	public String[] getValueLabels() {
		return valueLabels;
	}

	@Override
	public String getValueLabel(int index) {
		return valueLabels[index];
	}
	
	public String toString(){
		return name;
	}

	@Override
	public String getMetaInformation() {
		StringBuffer info = new StringBuffer();
		info.append(toString());
		for(int i=0; i<values.length; i++){
			// Appends one tab-separated "label: value" pair per parameter; for n of 2 the result
			// is the name, a tab, the label, then ": 2.0".
			info.append("\t"+valueLabels[i]+": "+values[i]);
		}
		return info.toString();
	}

	@Override
	public BetaSpendingFunctionInterface clone() {
		An clone = new An();
		for(int i=0; i<values.length; i++){
			clone.setValue(values[i], i);
		}
		return clone;
	}
	
	public String getTypeAsString(){
		return "AN";
	}

	@Override
	public boolean testValue(double value, int index) {
		switch (index) {
		case 0:
			if(value>0){
				return true;
			} else {
				return false;			
			}
		default:
			throw new IndexOutOfBoundsException(index+" is larger than the number of values in "+this.getClass().getCanonicalName());
		}
	}
}
