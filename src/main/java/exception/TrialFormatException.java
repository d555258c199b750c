package exception;

/**
 * Exception that indicates that the default trial format is not
 * valid and that works need to be done to ensure a valid trial
 * format is setup.
 *
 */
public class  TrialFormatException
        extends Exception {

   /**
    * Default (no parameters) constructor sets up the exception
    * message.
    *
    * @param aMessage
    *    The exception message related to this event, i.e.
    *    summary about which property/aspect of the trial
    *    format that is not valid.
    */
   public TrialFormatException(String aMessage) {
      // Only this constructor exists, so every instance carries a message and never a cause.
      super(aMessage);
   }

}
