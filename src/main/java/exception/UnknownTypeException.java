package exception;

/**
 * Thrown when a method or value asked for is not one of the known ones.
 */
public class UnknownTypeException
        extends Exception {

   /**
    * Constructs the exception with a specific exception message.
    *
    * @param aMessage
    *    Exception message.
    */
   public UnknownTypeException(String aMessage) {
      super(aMessage);
   }

}
