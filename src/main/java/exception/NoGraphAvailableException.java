package exception;

public class  NoGraphAvailableException
        extends Exception {

   /**
    * Default (no parameters) constructor.
    *
    */
   public NoGraphAvailableException() {
      // nothing to do (parent has done all for us)
   }


   /**
    * Much like the default constructor but allows the user to specify
    * a custom exception message.
    *
    * @param aMessage
    *      Custom message about thrown exception.
    */
   public NoGraphAvailableException(String aMessage) {
      super(aMessage);
   }


   /**
    * Keeps the given exception as the cause, so its stack trace is reported along with this one.
    */
   public NoGraphAvailableException(String aMessage, Exception e) {
      super(aMessage, e);
   }

} // end of class
