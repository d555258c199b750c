package exception;

/**
 * Thrown when an element (a trial, a boundary, a template) is added where one with the same
 * identifier already is.
 */
public class ElementAlreadyExistsException
        extends Exception {

   /**
    * Constructs the exception with a specific exception message.
    *
    * @param aMessage
    *    Exception message.
    */
   public ElementAlreadyExistsException(String aMessage) {
      super(aMessage);
   }

}
