package com.pelviza.iomux.api.exceptions;

/**
 * Invalid value exception. Exception involving a bad value for a certain operation.
 * 
 */
public class InvalidValueException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    /** Cause identifier: Generic error */
    public static final int CAUSE_GENERIC = 0;
    /** Cause identifier: Old design */
    public static final int CAUSE_OLD_DESIGN = 1;
    
    
    private String value = null;
    /**
     * Starts as CAUSE_GENERIC, but both constructors overwrite it, the two-argument one also with
     * CAUSE_GENERIC.
     */
    private int causeId = CAUSE_GENERIC;
    
    /**
     * Creates a new {@link InvalidValueException} instance with the provided message implying the invalid value.
     * 
     * @param message The exception message.
     * @param value The invalid value implied in this exception.
     * 
     */
    public InvalidValueException(String message, String value){
        // Delegating keeps a single place where fields are set; the cause is always CAUSE_GENERIC
        // for this form.
        this(message, value, CAUSE_GENERIC);
    }
    
    /**
     * Creates a new {@link InvalidValueException} instance with the provided message implying the invalid 
     * value and the cause identifier.
     * 
     * @param message The exception message.
     * @param value The invalid value implied in this exception.
     * @param causeId The cause identifier of the error.
     * 
     */
    public InvalidValueException(String message, String value, int causeId){
        super(message);
        this.value = value;
        // causeId is not range-checked; any integer, not only CAUSE_GENERIC or CAUSE_OLD_DESIGN,
        // is stored and returned as given.
        this.causeId = causeId;
    }
    
    /**
     * Returns the invalid value involved in this exception.
     * 
     * @return The invalid value involved in this exception.
     * 
     */
    public String getValue(){
        return value;
    }
    
    /**
     * Returns the Cause identifier integer that identifies the cause of this exception.
     * 
     * <p>The possible values for this integer are:</p>
     * 
     * <ul>
     *   <li>InvalidValueException.CAUSE_GENERIC: Generic cause.</li>
     *   <li>InvalidValueException.CAUSE_OLD_DESIGN: This is caused by an old design file.</li>
     * </ul>
     * 
     * @return The cause identifier of the error.
     * 
     */
    public int getCauseId(){
        return causeId;
    }
}
