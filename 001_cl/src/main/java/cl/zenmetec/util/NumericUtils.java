package cl.zenmetec.util;

/** provides methods to manage numbers and limits */
public class NumericUtils	
{
	public static final int DEFAULT_DECIMALS = 0;
	/** this function makes the operation 
	 * round_to(num, pow(10, n)) / pow(10, n) */
	public static double roundDoubleToNDecimals(double num, int n) 
	{
		// e.g. n=2 gives 100, so 1.235 becomes 123.5, rounds to 124, then 1.24.
		double fixer = Math.pow(10.0, n);
		double result = num * fixer;
		result = Math.round(result);
		result /= fixer;
		return result;
	}
	
	public static Double secureConvertStringToDouble(String value)
	{
    	Double doubleValue = null;	    	
    	// Null input or unparsable text yields null.
    	try { doubleValue = Double.parseDouble(value); }
    	catch (Exception e) { doubleValue = null; }
    	return doubleValue;
	}
	
	public static Integer secureConvertStringToInteger(String value)
	{
		Integer integerValue = null;	    	
		try { integerValue = Integer.parseInt(value); } 
		catch (Exception e) { integerValue = null; }
		return integerValue;
	}
	
	/** Checks if String is a Integer */
	public static boolean isInteger(String val) {
		
		// Null input also throws NumberFormatException and yields false.
		try { Integer.parseInt(val); }
		catch (NumberFormatException e) { return false; }
		
		return true;
	}
}
