package weltato.io;

/**
 * Custom exception thrown if an imported file is not formatted as expected, e.g. missing headers
 * in its first (headers) line or too few elements in a data line.
 *
 */
public class FileFormatException extends Exception
{
	/**
	 * The message carries the offending data line or the list of missing headers.
	 */
	public FileFormatException( String message )
	{
		super(message);
	}
}
